package lib;

/**
 * Panel that shows a disabled label and keeps the undo history.
 */
public final class UndoBar extends ScrollPanel {
	/** Holds the undo history. */
	private final ObjectMap undoHistory;

	/**
	 * Initializes a new instance of UndoBar.
	 * <p>
	 * @param strings a collection of strings provided by host environment
	 */
	public UndoBar (LocalizedResources strings) {
		layout = new FlowLayout((byte) 17);

		add(new TextLabel().withAlignment(2)
								.setText(strings.getString(1212, null), true, true)
								.setEnabled(false, false, false), -1);
		// Capacity comes from app.undo_history_size, or 10 when unset. A configured value must be
		// an Integer for the cast.
		undoHistory = new ObjectMap(
				5, ((Integer) JsonConfigLoader.lookupOrDefault(
					"app", "undo_history_size", Integer.valueOf(10))).intValue()
		);
	}
}
