package lib;

/**
 * Color matrix effect options
 */
public class ColorMatrixEffect extends Effect
{
	/**
	 * Options
	 */
	@OptionKey(id = 10001242, labelId = 10001243)
	public String redRow = "1,0,0,0,0";
	/**
	 * Together with redRow, the default rows form an identity: row n has 1 in column n and 0
	 * elsewhere, including the fifth value, so colors pass through unchanged.
	 */
	@OptionKey(id = 10001244, labelId = 10001245)
	public String greenRow = "0,1,0,0,0";
	@OptionKey(id = 10001246, labelId = 10001247)
	public String blueRow = "0,0,1,0,0";
	@OptionKey(id = 10001248, labelId = 10001249)
	public String alphaRow = "0,0,0,1,0";
	
	/** Hue adjustment */
	@Setting(index = 1)
	public float hue = 0;
	/** Saturation */
	@Setting(index = 2)
	public float saturation = 0;
	/** Brightness */
	@Setting(index = 3)
	public float intensity = 0;
	/** Contrast */
	@Setting(index = 4)
	public float contrast = 0;
	
	/** Red offset */
	@Setting(index = 6)
	public float offsetRed = 0;
	/** Green offset */
	@Setting(index = 7)
	public float offsetGreen = 0;
	/** Blue offset */
	@Setting(index = 8)
	public float offsetBlue = 0;
	/** Alpha offset */
	@Setting(index = 9)
	public float offsetAlpha = 0;
	/** Gamma correction */
	@Setting(index = 10)
	public float gamma = 0;
	
	/** Color threshold cutoff */
	@Setting(index = 12)
	public float threshold = 0;
	/** Shift */
	@Setting(index = 13)
	public float shift = 0;
	/** Scaling factor */
	@Setting(index = 14)
	public float scale = 0;
	/** Bias */
	@Setting(index = 15)
	public float bias = 0;
	/** Limit */
	@Setting(index = 16)
	public float limit = 0;
	
	/** Tint */
	@Setting(index = 18)
	public float tint = 0;
	/** Fade */
	@Setting(index = 19)
	public float fade = 0;
	/** Mix */
	@Setting(index = 20)
	public float mix = 0;
	/** Curve */
	@Setting(index = 21)
	public float curve = 0;
	/** Range */
	@Setting(index = 22)
	public float range = 0;
	
	/** Level */
	@Setting(index = 24)
	public float level = 0;
	
	/**
	 * This type id differs from the other effects here: 10001050, 10001270 and 10001310. The
	 * effect is active only for hints 118 and 105.
	 */
	@Override
	public final int getTypeId() 
	{
		return 10001240;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isActive(int hint, Environment context) 
	{
		//Only for supported frame formats
		return 118 == hint || 105 == hint;
	}
}
