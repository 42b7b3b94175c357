package lib;

/**
 * Values stored in ImageSourceParams.alignment. Left is the default.
 */
@ControlOrder(value=0)
public interface AlignmentMode2 {

	@ControlLabel(value=10001153)
	public int leftOption = 1;
	
	@ControlLabel(value=10001154)
	public int centerOption = 2;
	
	@ControlLabel(value=10001155)
	public int rightOption = 3;

}
