package lib;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Panel with file actions, language and style choices and version info.
 */
public final class FileMenu extends ScrollPanel {
	/**
	 * Initializes a new instance of FileMenu.
	 * <p>
	 * @param strings a collection of strings provided by host environment
	 * @param commands the controller that will handle the resulting commands
	 */
	public FileMenu (LocalizedResources strings,
					 MessageController commands) {
		layout = new FlowLayout((byte) 17);

		add(new TextLabel().setText(strings.getString(
				427, null), true, true), -1);
		UiHelpers.addLabel(commands, strings, "copy.png", this,
						   423, 424);
		UiHelpers.addLabel(commands, strings, "cloud-dl.png", this,
						   413, 414);
		UiHelpers.addLabel(commands, strings, "cloud-ul.png", this,
						   415, 416);
		UiHelpers.addLabel(commands, strings, "box.png", this,
						   417, 418);
		add(new TextLabel().setText(strings.getString(425, null), true,
										 true), -1);
		UiHelpers.addLabel(commands, strings, "restart.png", this,
						   428, 429);
		add(new TextLabel().setText(strings.getString(6036, null), true,
										 true), -1);
		StringListOption choose = new StringListOption();

		// Offer the languages found in the folder of resource "1".
		File lang = UiHelpers.textIconFile("1").getParentFile();
		File[] resp = lang.listFiles();
		ArrayUtils.sortObjects(resp, new PatternFilter());
		for (int i = 0; i < resp.length; ++i) {
			choose.addOption(PathUtils.getBaseName(resp[i].getName()), null);
		}

		// The current language is selected only after all options are added.
		choose.selectItem(LocalizedResources.currentLanguage());
		choose.setTooltip(strings.getString(430, null));
		// Changes are reported to the controller as command 430, while the style list below uses
		// 422.
		choose.createItem(commands, Integer.valueOf(430));
		add(choose, -1);

		add(new TextLabel().setText(strings.getString(421, null), true,
										 true), -1);

		StringListOption style = new StringListOption();
		style.setTooltip(strings.getString(422, null));
		String template = strings.getString(1206, null);

		// Discover available themes next to the configured style file.
		JsonObject context = (JsonObject) JsonConfigLoader.lookupWithClass(
				Widget.class, "melib", "style", JsonObject.class, null, false
		);
		String base;
		File styleFile;
		File styleDir;
		// Themes are listed only when a style file is configured and its folder is readable.
		if (context != null && (base = context.getString("file", (String) null)) != null &&
				(styleDir = (styleFile = new File(JsonConfigLoader.getConfigDirectory(), PathUtils.toNativeSeparators(base))).getParentFile()) != null &&
				styleDir.canRead()) {
			// List the theme files in the folder of the style file.
			resp = styleDir.listFiles((FilenameFilter) new PatternFilter(3, false, ".json"));
			for (int i = 0, n = resp.length; i < n; ++i) {
				// Names containing '@' are left out. Each description is the template plus the
				// theme's author, or "unknown".
				if (resp[i].getName().indexOf('@') < 0) style.addOption(
						PathUtils.getBaseName(resp[i].getName()),
						template + " " + new JsonFile(resp[i]).getString("author", "unknown")
				);
			}

			// Select the configured theme, even if it isn't listed.
			style.selectItem(PathUtils.getBaseName(styleFile.getName()));

		}
		else {
			// Offer only the default style if themes can't be browsed.
			style.addOption("default", null);
		}

		style.createItem(commands, Integer.valueOf(422));
		add(style, -1);
		add(new TextLabel().setText(strings.getString(426, null), true,
										 true), -1);
		UiHelpers.addLabel(commands, strings, "home.png", this, 411, 412);
		// The label reads "v", the major version, a dot, the build date, a hyphen and the
		// localized text for the version code.
		add(new TextLabel().setText("v" + CodecSupport.getVersionMajor() +
										 "." + CodecSupport.getBuildDate() + "-" +
										 strings.getString(CodecSupport.getVersionCode(), null), true, true),
				 -1);
	}


	/**
	 * Looks up the cloud download label by item 413 rather than by position.
	 */
	public ImageButton getCloudDownloadItem () {
		return (ImageButton) childAt(UiHelpers.indexOfItem(this, 
						Integer.valueOf(413)));
	}
}
