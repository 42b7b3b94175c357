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
	/** The row of the clip whose time input follows the position; null until showRow. */
	private ClipRow row;

	TimelinePanel getPlayer() {
		return this;
	}

	public ClipRow getSession() {
		return row;
	}

	/**
	 * Shows row, whose userData is its clip: input, a child of row, moves the position by the
	 * clip's local time.
	 */
	public void showRow(ClipRow row, TimeInput input) {
		this.row = row;
		input.createItem(new ClipPositionListener(this), input);
		add(row, -1);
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
