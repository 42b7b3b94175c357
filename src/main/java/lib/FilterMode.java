package lib;

/**
 * Available filter modes
 */
@Setting(index = 0)
public interface FilterMode
{
	/** Filter into a new region */
	@OptionKey(id = 10001280)
	public static final int NORMAL = 0;
	/** Filter in place */
	@OptionKey(id = 10001281)
	public static final int EXTENDED = 1;
}
