package lib;

/**
 * The sidebar that holds the main menu.
 */
public final class WorkspaceScreen extends FocusContainer {
	/**
	 * Constructs a new WorkspaceScreen.
	 * <p>
	 * @param strings a collection of strings provided by host environment
	 * @param commands the controller that will handle the resulting commands
	 */
	public WorkspaceScreen (LocalizedResources strings,
							MessageController commands) {
		layout = new BoxLayout2((byte) 19);

		Spacer2 spacer = new Spacer2();
		// getMainMenu relies on the menu being the second child, after the spacer.
		MainMenu menu = new MainMenu(spacer, strings, commands);
		add(spacer, -1);
		add(menu, -1);
	}


	/** Returns the menu responsible for hosting the file chooser. */
	public MainMenu getMainMenu () { return (MainMenu) childAt(1); }
}
