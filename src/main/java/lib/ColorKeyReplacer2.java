package lib;

/**
 * Replaces colors that match an alpha and RGB range
 */
public final class ColorKeyReplacer2 implements ResultCaller
{
	/**
	 * Precomputed values
	 */
	private final int replacement, stride, redMin, redMax, alphaBits, alphaShift, greenMin, greenMax, blueMin, blueMax;
	/**
	 * Whether to check alpha
	 */
	private final boolean checkAlpha;
	/**
	 * Construct a new index proxy
	 * @param stride
	 * @param replacement
	 * @param checkAlpha
	 * @param alphaBits
	 * @param alphaShift
	 * @param redMin
	 * @param greenMin
	 * @param blueMin
	 * @param redMax
	 * @param greenMax
	 * @param blueMax
	 */
	public ColorKeyReplacer2(int stride, int replacement, boolean checkAlpha, int alphaBits, int alphaShift, int redMin, int greenMin, int blueMin, int redMax, int greenMax, int blueMax)
	{
		//Update values
		this.stride = stride; this.replacement = replacement; this.checkAlpha = checkAlpha; this.alphaBits = alphaBits; this.alphaShift = alphaShift;
		//Update values
		this.redMin = redMin; this.greenMin = greenMin; this.blueMin = blueMin;
		this.redMax = redMax; this.greenMax = greenMax; this.blueMax = blueMax;
	}
	
	/**
	 * The pixel at row * stride + index is replaced when it differs from replacement and the
	 * combined alpha and RGB range test equals checkAlpha. With checkAlpha false, pixels outside
	 * the range are replaced instead. For example, stride 100, row 2 and index 5 touch pixel 205.
	 * Returns TRUE only when a write happened.
	 */
	@Override
	public final Object call(int row, Object source, Object index) 
	{
		int[] pixels = (int[]) source;
		//Load color at row offset
		int position = row * this.stride + ((Integer) index).intValue();
		int color = pixels[position];
		//Read out
		if
		(
			color != this.replacement 
			&& this.checkAlpha == (MathUtil.inRange(((color & 0xFF000000) >>> 24), alphaBits, alphaShift) 
			&& ColorSearch.rgbInRange(color & 0xFF0000, color & 0xFF00, color & 0xFF, redMin, greenMin, blueMin, redMax, greenMax, blueMax))
		)
		{
			//Write replacement
			pixels[position] = this.replacement;
			//Modified color
			return Boolean.TRUE;
		}
		//No change
		else {return Boolean.FALSE;}
	}
}
