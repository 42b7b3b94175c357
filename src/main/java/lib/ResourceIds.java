/*
 * Defines channel values 0 to 3, each tagged with an option id, for the source and target channel
 * fields.
 */
package lib;

@Setting(index = 0)
public interface ResourceIds {
	@OptionKey(id = 1202) public static final int titleId = 0;
	
	@OptionKey(id = 10000097) public static final int iconId = 1;
	
	@OptionKey(id = 10000098) public static final int hintId = 2;
	
	@OptionKey(id = 10000099) public static final int tooltipId = 3;
}
