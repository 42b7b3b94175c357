package lib;

/**
 * Main screen of the application.
 */
public final class MainScreen extends FocusContainer {
	/**
	 * Constructs a new MainScreen.
	 * <p>
	 * @param strings a collection of strings provided by host environment
	 * @param commands the controller that will handle the resulting commands
	 */
	public MainScreen (LocalizedResources strings,
					   MessageController commands) {
		layout = new BoxLayout2((byte) 1);

		MainContainer page = new MainContainer(strings, commands);
		page.setPreferredSize(-100, -100, false);
		add(page, -1);
	}

	/**
	 * Returns the workspace part of this screen.
	 * <p>
	 * @return the workspace shown here, or else the one of the top page's editor screen
	 */
	public WorkspaceScreen getWorkspace () {
		// Two children means a workspace was inserted at index 0 in front of the page. Otherwise
		// only the page exists, and the workspace is taken from its editor screen.
		return childCount() == 2 ? (WorkspaceScreen) childAt(0) :
			   getTopPage().getStatusPanel().getWorkspace();
	}

	/** Returns the main menu, whose buttons and pages start-up may disable. */
	public MainMenu actions () { return getWorkspace().getMainMenu(); }










	/** Returns the last child, the page container. */
	public MainContainer getTopPage () { return (MainContainer) childAt(childCount() - 1); }
}
