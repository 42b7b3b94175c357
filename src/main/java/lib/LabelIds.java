package lib;

@bz(a = 0)
public interface LabelIds {
	
	/**
	 * The only constant, with value 0.
	 */
	@bA(a = 10001182, b = 10001183)
	public static final int labelId = 0;
}
