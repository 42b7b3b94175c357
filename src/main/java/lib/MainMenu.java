package lib;

/**
 * The main menu of the workspace.
 */
public final class MainMenu extends ListContainer {
	/**
	 * Constructs a new MainMenu.
	 * <p>
	 * @param padding a padding component
	 * @param strings a collection of strings provided by host environment
	 * @param commands the controller that will handle the resulting commands
	 */
	public MainMenu (Spacer2 padding, LocalizedResources strings,
					 MessageController commands) {
		// The getters assume each entry adds one child in this order. getBrowser reads index 0 and
		// getFileMenu reads index 3, so reordering these calls breaks both.
		addEntry(strings.getString(6, null), new FileBrowser(strings, commands));
		addEntry(strings.getString(10, null), new UndoBar(strings));
		addEntry(strings.getString(9, null), new ShortcutBar(strings));
		addEntry(strings.getString(7, null), new FileMenu(strings, commands));
		addChild(padding);
	}

	/** Returns the file browser component. */
	public FileBrowser getBrowser () { return (FileBrowser) childAt(0); }

	/** Returns the icon bar of the file browser. */
	public IconBar getPanel () { return getBrowser().getIconBar(); }

	/** Returns the main screen that shows this menu. */
	public MainScreen getMainPanel () {
		Cell c = parent;
		while (!(c instanceof MainScreen)) c = c.parent;
		return (MainScreen) c;
	}


	/** Returns the file menu component. */
	public FileMenu getFileMenu () { return (FileMenu) childAt(3); }
}
