package lib;

/**
 * Border type
 */
@Setting(index = 0)
public interface OutlineMode 
{
	/** No border colors */
	@OptionKey(id = 10001052, labelId = 10001053)
	public static final int NONE = 1;
	/** Primary color only */
	@OptionKey(id = 10001054, labelId = 10001055)
	public static final int SINGLE = 2;
	/** Primary color only */
	@OptionKey(id = 10001056, labelId = 10001057)
	public static final int DOUBLE = 3;
	/** Primary and secondary colors */
	@OptionKey(id = 10001068, labelId = 10001069)
	public static final int TRIPLE = 4;
}
