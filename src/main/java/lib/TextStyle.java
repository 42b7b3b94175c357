package lib;

/**
 * Text stylization options
 */
public class TextStyle extends Effect
{	
	/** Outline mode */
	@Setting(index = 1)
	@OptionKey(id = 1215)
	@TypeRef(value = OutlineMode.class)
	public int variant = OutlineMode.DOUBLE;
	/** Primary font color */
	@Setting(index = 2)
	@OptionKey(id = 1221)
	public int color1 = 0xFF30331F;
	/** Secondary font color */
	@Setting(index = 3)
	@OptionKey(id = 1222)
	public int color2 = 0xFF00FF55;
	/** Enabled flag */
	@Setting(index = 4)
	@OptionKey(id = 1206)
	public boolean enabled = true;
	
	/** Third color */
	@Setting(index = 5)
	@OptionKey(id = 10001058)
	public int color3 = 0;
	/** Fourth color */
	@Setting(index = 6)
	@OptionKey(id = 10001059)
	public int color4 = 0;
	
	/** Text alignment */
	@OptionKey(id = 1216)
	@TypeRef(value = AlignmentMode.class)
	public int mode = AlignmentMode.LEFT;
	
	/** Border width */
	@OptionKey(id = 10001060, labelId = 10001061)
	public int borderWidth = 2;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isActive(int hint, Environment context) 
	{
		//Only for supported frame formats
		return 118 == hint || 105 == hint;
	}
	
	/**
	 * isActive accepts only hints 118 and 105. The default style DOUBLE keeps color2
	 * disabled in TextStyleHandler; only TRIPLE enables it.
	 */
	@Override
	public final int getTypeId() 
	{
		return 10001050;
	}
}
