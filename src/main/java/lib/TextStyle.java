package lib;

/**
 * Text stylization options
 */
public class TextStyle extends Effect
{	
	/** Outline mode */
	@Setting(index = 1)
	@OptionKey(id = 1215)
	@Choices(value = OutlineMode.class)
	public int style = OutlineMode.DOUBLE;
	/** Primary font color */
	@Setting(index = 2)
	@OptionKey(id = 1221)
	public int primaryColor = 0xFF30331F;
	/** Secondary font color */
	@Setting(index = 3)
	@OptionKey(id = 1222)
	public int secondaryColor = 0xFF00FF55;
	/** Enabled flag */
	@Setting(index = 4)
	@OptionKey(id = 1206)
	public boolean enabled = true;
	
	/** Horizontal offset */
	@Setting(index = 5)
	@OptionKey(id = 10001058)
	public int offsetX = 0;
	/** Vertical offset */
	@Setting(index = 6)
	@OptionKey(id = 10001059)
	public int offsetY = 0;
	
	/** Text alignment */
	@OptionKey(id = 1216)
	@Choices(value = AlignmentMode.class)
	public int alignment = AlignmentMode.LEFT;
	
	/** Border width */
	@OptionKey(id = 10001060, description = 10001061)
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
	 * isActive accepts only hints 118 and 105. The default style DOUBLE keeps secondaryColor
	 * disabled in TextStyleHandler; only TRIPLE enables it.
	 */
	@Override
	public final int getTypeId() 
	{
		return 10001050;
	}
}
