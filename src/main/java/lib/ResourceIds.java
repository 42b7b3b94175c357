package lib;

@bz(a = 0)
public interface ResourceIds {
	/**
	 * Values 0 to 3 in declaration order, each tagged with its own annotation.
	 */
	@bA(a = 1202) public static final int titleId = 0;
	
	@bA(a = 10000097) public static final int iconId = 1;
	
	@bA(a = 10000098) public static final int hintId = 2;
	
	@bA(a = 10000099) public static final int tooltipId = 3;
}
