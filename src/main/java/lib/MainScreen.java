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

	/** Returns the workspace, as getWorkspace does. */
	public WorkspaceScreen getPanel () { return getWorkspace(); }

	/** Returns the page container, as getTopPage does. */
	public MainContainer getSession () { return getTopPage(); }

	public MainContainer getView () { return getTopPage(); }

	public MainContainer getRoot () { return getTopPage(); }

	/** Returns the page container, whose player runs the export jobs' previews. */
	public MainContainer getTaskRunner () { return getTopPage(); }

	public MainContainer getSettings () { return getTopPage(); }

	public MainContainer getParent () { return getTopPage(); }

	public MainContainer getDocument () { return getTopPage(); }

	/** Returns the page container, whose timeline holds the player's view. */
	public MainContainer getFrame () { return getTopPage(); }

	/** Returns the last child, the page container. */
	public MainContainer getTopPage () { return (MainContainer) childAt(childCount() - 1); }
}
