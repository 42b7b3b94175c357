package lib;

/**
 * The clip editor's timeline panel: a playhead position that the clip rows' time inputs follow.
 */
public class TimelinePanel extends FocusContainer {
	private final PercentBar position = new PercentBar();

	public PercentBar getPosition() {
		return position;
	}

	/** Lays the panel out again; with all set every row is redrawn too. */
	public void refresh(boolean all) {
		requestLayout(all);
	}

	/** A time input of the panel changed its level: the host is refreshed. */
	static void access$000(TimelinePanel panel, int id, TimeInput input, TimelinePanel host) {
		host.refresh(true);
	}
}
