package lib;

/**
 * Panel that shows a single disabled label.
 */
public final class ShortcutBar extends ScrollPanel {
	/**
	 * Initializes a new instance of ShortcutBar.
	 * <p>
	 * @param strings a collection of strings provided by host environment
	 */
	public ShortcutBar (LocalizedResources strings) {
		layout = new FlowLayout((byte) 17);

		// The label is created disabled and is the panel's only child.
		add(new TextLabel().withAlignment(2)
								.setText(strings.getString(1212, null), true, true)
								.setEnabled(false, false, false), -1);
	}
}
