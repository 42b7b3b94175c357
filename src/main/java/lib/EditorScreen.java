package lib;

/**
 * An aggregation of primary user interface components, arranged to provide a
 * simple user experience on most devices.
 */
public final class EditorScreen extends FocusContainer {
	/**
	 * Constructs a new EditorScreen.
	 * <p>
	 * @param strings a collection of strings provided by host environment
	 * @param commands the controller that will handle the resulting commands
	 */
	public EditorScreen (LocalizedResources strings,
						 MessageController commands) {
		layout = new BoxLayout2((byte) 1);

		WorkspaceScreen menu = new WorkspaceScreen(strings, commands);
		add(menu, -1);

		TimelineView timeline = new TimelineView(strings, commands);
		timeline.setPreferredSize(-100, -100, true);
		add(timeline, -1);

		VolumeSlider mixer = new VolumeSlider("LRCBlr");
		mixer.setMax(32767L);
		mixer.setSampleCount(2);
		add(mixer, -1);
	}

	/**
	 * Returns the workspace part of this screen.
	 * <p>
	 * @return the workspace shown here, or else the one of the main screen
	 */
	public WorkspaceScreen getWorkspace () {
		// Three children means the workspace is still at index 0. Otherwise the lookup goes
		// through the parent page to the main screen.
		return childCount() == 3 ? (WorkspaceScreen) childAt(0) :
			   ((MainScreen) ((MainContainer) parent).parent).getWorkspace();
	}

	/** Returns the component currently used to edit the project timeline. */
	public TimelineView getTrack () {
		// Indexed from the end, so the timeline and slider are still found when the leading
		// workspace is absent.
		return (TimelineView) childAt(childCount() - 2);
	}




	/** Returns the page that holds this screen. */
	public MainContainer getTopPage () { return (MainContainer) parent; }

	/** Returns the video panel of the page that holds this screen. */
	public VideoPanel getVideoPanel () { return getTopPage().getVideoPanel(); }

	/** Returns the slider at the end of this screen. */
	public VolumeSlider getLyricsPanel () {
		return (VolumeSlider) childAt(childCount() - 1);
	}
}
