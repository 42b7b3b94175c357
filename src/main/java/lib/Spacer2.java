package lib;

/**
 * A component that fills unused space on a non-overflowing bar.
 */
public final class Spacer2 extends FocusContainer {
	/**
	 * Initializes a new instance of Spacer2.
	 */
	public Spacer2 () { layout = new FlowLayout((byte) 1); }
}
