package lib;

/**
 * Values stored in ImageSourceParams.quality. Mid is the default.
 */
@ControlOrder(value=0)
public interface QualityLevel {

	@ControlLabel(value=10001161)
	public int lowOption = 1;
	
	@ControlLabel(value=10001162)
	public int midOption = 2;
	
	@ControlLabel(value=10001163)
	public int highOption = 3;

}
