/*
 * Defines the single mode value, 0, with its option and label ids.
 */
package lib;

@Setting(index = 0)
public interface LabelIds {
	
	@OptionKey(id = 10001182, labelId = 10001183)
	public static final int labelId = 0;
}
