/*
 * Replaces one pixel of an int array with a key colour, depending on whether its channels pass
 * ColorSearch.rgbInRange, one call per loop step. The nine settings are fixed at construction, and
 * call writes into the array it is given.
 */
package lib;

public final class ColorKeyOperation
	implements ResultCaller
{
	private final int stride;
	private final int keyColor;
	private final boolean invertMatch;
	private final int redRange;
	private final int greenRange;
	private final int blueRange;
	private final int redOffset;
	private final int greenOffset;
	private final int blueOffset;

	public ColorKeyOperation(int stride, int keyColor, boolean invertMatch, int redRange, int greenRange, int blueRange, int redOffset, int greenOffset, int blueOffset)
	{
		this.stride = stride;
		this.keyColor = keyColor;
		this.invertMatch = invertMatch;
		this.redRange = redRange;
		this.greenRange = greenRange;
		this.blueRange = blueRange;
		this.redOffset = redOffset;
		this.greenOffset = greenOffset;
		this.blueOffset = blueOffset;
	}

	@Override
	public final Object call(int loopStep, Object array, Object offset) {
		// The pixel index is offset plus loopStep times stride; offset 10, stride 4 and step 3
		// read index 22.
		int[] input = (int[]) array;
		int index = ((Integer) offset).intValue();
		
		index += loopStep * stride;
		int color = input[index];
		// Pixels already equal to the key are left alone and report FALSE.
		if(color != keyColor) {
			// Channels are masked in place, not shifted down, before the range check.
			int r = (color & 0xFF0000);
			int g = (color & 0x00FF00);
			int b = (color & 0x0000FF);
			// match is true when the range result equals invertMatch: with invertMatch set, pixels
			// inside the ranges are keyed, without it pixels outside them are; TRUE reports a
			// replacement.
			boolean match = invertMatch == ColorSearch.rgbInRange(r, g, b, redRange, greenRange, blueRange, redOffset, greenOffset, blueOffset);
			if(match) {
				input[index] = keyColor;
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}
	
}
