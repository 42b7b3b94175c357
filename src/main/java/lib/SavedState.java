package lib;

/**
 * A player view popped out of its panel; content is the view it holds, or null once emptied.
 */
public class SavedState extends FocusContainer {
	public Widget content;
}
