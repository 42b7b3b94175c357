/*
 * Integer smoothing modes with option and label ids, chosen through
 * SmoothingSettings.smoothingMode, which defaults to LINEAR.
 */
package lib;

/**
 * Smoothing modes
 */
@Setting(index = 0)
public interface SmoothingMode
{
	@OptionKey(id = 10001314, labelId = 10001315)
	public static final int LINEAR = 1;
	@OptionKey(id = 10001316, labelId = 10001317)
	public static final int CUBIC = 2;
	/**
	 * SmoothingFilter normalizes at zero strength only for modes below this value, so the numeric
	 * order matters.
	 */
	@OptionKey(id = 10001318, labelId = 10001319)
	public static final int GAUSSIAN = 3;
}
