/*
 * Lists the two tone modes, fast (1) and quality (2), each with its own option and label ids.
 */
package lib;

@Setting(index = 0)
public interface ModeConstants {
	@OptionKey(id = 10001302, labelId = 10001303)
	public static final int MODE_FAST = 1;
	@OptionKey(id = 10001304, labelId = 10001305)
	public static final int MODE_QUALITY = 2;
}
