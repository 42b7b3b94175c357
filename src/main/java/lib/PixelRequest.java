package lib;

/**
 * An editable count of the histogram editor: data holds its bin (FrameIndex), value the count
 * last applied.
 */
public class PixelRequest extends TextField {
	public Object value;

}
