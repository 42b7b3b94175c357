package lib;

/**
 * Options to specify alignment of text
 */
@Setting(index = 0)
public interface AlignmentMode
{
	/** Align text along its left side */
	@OptionKey(id = 10001062, labelId = 10001063)
	public static final int LEFT = 1;
	/** Align text along its middle axis */
	@OptionKey(id = 10001064, labelId = 10001065)
	public static final int CENTER = 2;
	/** Align text along its right side */
	@OptionKey(id = 10001066, labelId = 10001067)
	public static final int RIGHT = 3;
}
