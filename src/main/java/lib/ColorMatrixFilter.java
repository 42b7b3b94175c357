/*
 * Applies a colour matrix whose twenty coefficients live in float fields and are also kept as four
 * text rows of five values. syncControls copies the rows into the floats, which process passes to
 * ImageFilters.applyColorMatrix for either the whole target or a sub-area. The byte constructor
 * sets a preset in which the floats and the rows agree, so syncing it leaves the floats unchanged.
 */
package lib;

public class ColorMatrixFilter
	extends ColorMatrixEffect
{

	public ColorMatrixFilter()
	{
	}
	
	/**
	 * The byte argument only selects this preset constructor; its value is not read.
	 */
	public ColorMatrixFilter(byte ignore)
	{
		super();
		
		hue = 1.660491F;
		saturation = -0.587641F;
		intensity = -0.07285F;
		contrast = 0.0F;
		offsetRed = 0.0F;
		offsetGreen = -0.12455F;
		offsetBlue = 1.1329F;
		offsetAlpha = -0.008349F;
		gamma = 0.0F;
		threshold = 0.0F;
		shift = -0.018151F;
		scale = -0.100579F;
		bias = 1.11873F;
		limit = 0.0F;
		tint = 0.0F;
		fade = 0.0F;
		mix = 0.0F;
		curve = 0.0F;
		range = 1.0F;
		level = 0.0F;
		redRow = "1.660491,-0.587641,-0.07285,0.0,0.0";
		greenRow = "-0.12455,1.1329,-0.008349,0.0,0.0";
		blueRow = "-0.018151,-0.100579,1.11873,0.0,0.0";
		alphaRow = "0.0,0.0,0.0,1.0,0.0";
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void syncControls(Cell role, Environment env, MessageController l, boolean view) {
		super.syncControls(role, env, l, view);
		try {
			String[] values, greenValues;
			// Rows fill the fields in order: redRow gives hue to offsetRed, greenRow offsetGreen
			// to threshold, blueRow shift to tint, alphaRow fade to level. With limit 5 a sixth
			// value stays joined to the fifth and fails to parse, and fewer than five values throw
			// ArrayIndexOutOfBoundsException.
			values = redRow.split(",", 5);
			hue = Float.parseFloat(values[0]);
			saturation = Float.parseFloat(values[1]);
			intensity = Float.parseFloat(values[2]);
			contrast = Float.parseFloat(values[3]);
			offsetRed = Float.parseFloat(values[4]);
			
			greenValues = greenRow.split(",", 5);
			offsetGreen = Float.parseFloat(greenValues[0]);
			offsetBlue = Float.parseFloat(greenValues[1]);
			offsetAlpha = Float.parseFloat(greenValues[2]);
			gamma = Float.parseFloat(greenValues[3]);
			threshold = Float.parseFloat(greenValues[4]);
			
			values = blueRow.split(",", 5);
			shift = Float.parseFloat(values[0]);
			scale = Float.parseFloat(values[1]);
			bias = Float.parseFloat(values[2]);
			limit = Float.parseFloat(values[3]);
			tint = Float.parseFloat(values[4]);
			
			values = alphaRow.split(",", 5);
			fade = Float.parseFloat(values[0]);
			mix = Float.parseFloat(values[1]);
			curve = Float.parseFloat(values[2]);
			range = Float.parseFloat(values[3]);
			level = Float.parseFloat(values[4]);
		}
		catch(NumberFormatException|NullPointerException|ArrayIndexOutOfBoundsException exc) {
			// When view is true, parse errors are swallowed, leaving fields parsed before the
			// error updated and the rest unchanged; otherwise the error is rethrown.
			if(!view) throw exc;
		}
	}

	@Override
	public final BitmapFactory process(long naturalTimeMicros, long deltaMicros, BitmapFactory target, int layerX, int layerY, int[] targetPos) {
		BitmapFactory img;
		// Without targetPos the matrix covers the whole target from 0,0; otherwise it starts at
		// layerX, layerY with size targetPos[8] by targetPos[9], so targetPos needs at least ten
		// entries. The alpha-row fields are passed first, then the other fifteen.
		if(targetPos == null) {
			img = ImageFilters.applyColorMatrix(target, 0, 0,
				target.width(), target.height(), fade, mix, curve, range, level,
				hue, saturation, intensity, contrast, offsetRed, offsetGreen, offsetBlue, offsetAlpha,
				gamma, threshold, shift, scale, bias, limit, tint);
		} else {
			img = ImageFilters.applyColorMatrix(target, layerX, layerY,
				targetPos[8], targetPos[9], fade, mix, curve, range, level,
				hue, saturation, intensity, contrast, offsetRed, offsetGreen, offsetBlue, offsetAlpha,
				gamma, threshold, shift, scale, bias, limit, tint);
		}
		return img;
	}

}
