package lib;

/**
 * The clip editor's timeline panel: a playhead position that the clip rows' time inputs follow.
 */
public class TimelinePanel extends FocusContainer {
	private final PercentBar position = new PercentBar();

	public PercentBar getPosition() {
		return position;
	}

	/** The panel as its listeners reach it: it plays the clip of its row. */
	final TimelinePanel core = this;
	/** The row of the clip whose time input follows the position; nothing shows a row yet. */
	private ClipRow row;

	TimelinePanel getPlayer() {
		return this;
	}

	public ClipRow getSession() {
		return row;
	}


	/** A time input of the panel changed its level: the host is refreshed. */
	static void access$000(TimelinePanel panel, int id, TimeInput input, TimelinePanel host) {
		host.requestLayout(true);
	}
}
