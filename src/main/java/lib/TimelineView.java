package lib;

/**
 * The editor's timeline: holds the clip container of the project.
 */
public final class TimelineView extends FocusContainer {
	public TimelineView(LocalizedResources strings, MessageController commands) {
		layout = new BoxLayout2((byte) 1);
		add(new ViewGroup(commands), -1);
	}




	/** The player, whose bottom bar is the time scale of the clips. */
	public PlayerContainer getRuler() {
		return getViewGroup().controller.host.getTopPage().getScene();
	}

	public ViewGroup getViewGroup() {
		return (ViewGroup) childAt(0);
	}
}
