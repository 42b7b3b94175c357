package lib;

/**
 * Info box that displays the selected file.
 */
public final class FileBrowser extends FocusContainer {
	/**
	 * Initializes a new instance of FileBrowser.
	 * <p>
	 * @param strings a collection of strings provided by host environment
	 * @param commands the controller that will handle the resulting commands
	 */
	public FileBrowser (LocalizedResources strings,
						MessageController commands) {
		layout = new BoxLayout2((byte) 16);

		IconBar icons = new IconBar(strings, commands);
		// The plus button (item 107) becomes the previewer's selection button, so the icon bar
		// must exist first.
		ImageButton select = (ImageButton) icons.childAt(
				UiHelpers.indexOfItem(icons, Integer.valueOf(107)));

		FilePreviewer previewer = new FilePreviewer(strings,
													commands, select);
		previewer.setPreferredSize(-100, -100, true);
		// The previewer goes before the icons, matching getPreviewer at index 0 and getIconBar at
		// index 1.
		add(previewer, -1);
		add(icons, -1);
	}

	/**
	 * Returns the component currently used to display the current file.
	 * <p>
	 * @return the first component of the file browser
	 */
	public FilePreviewer getPreviewer () { return (FilePreviewer) childAt(0); }

	/** The browser's panel, this browser itself. */
	public FileBrowser getBrowserPanel () { return this; }



	/**
	 * Returns the component that enables accessing the file's properties.
	 * <p>
	 * @return the icon bar
	 */
	public IconBar getIconBar () { return (IconBar) childAt(1); }
}
