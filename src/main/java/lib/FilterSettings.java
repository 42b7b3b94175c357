package lib;

/**
 * Region filter options
 */
public class FilterSettings extends Effect
{
	/** Filter mode */
	@OptionKey(id = 1216)
	@TypeRef(value = FilterMode.class)
	public int mode = FilterMode.NORMAL;
	
	/** Outer left */
	@OptionKey(id = 10001272)
	@IntRange(kind = 1)
	public int left = 0;
	/** Outer top */
	@OptionKey(id = 10001273)
	@IntRange(kind = 1)
	public int top = 0;
	/** Outer right */
	@OptionKey(id = 10001274)
	@IntRange(kind = 1)
	public int right = 0;
	/** Outer bottom */
	@OptionKey(id = 10001275)
	@IntRange(kind = 1)
	public int bottom = 0;
	
	/** Inner left */
	@OptionKey(id = 10001276)
	@IntRange(kind = 1)
	public int innerLeft = 0;
	/** Inner top */
	@OptionKey(id = 10001277)
	@IntRange(kind = 1)
	public int innerTop = 0;
	/** Inner right */
	@OptionKey(id = 10001278)
	@IntRange(kind = 1)
	public int innerRight = 0;
	/** Inner bottom */
	@OptionKey(id = 10001279)
	@IntRange(kind = 1)
	public int innerBottom = 0;
	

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
	 * Active only for hints 118 and 105. mode uses option id 1216, the same id as text alignment
	 * and smoothing method.
	 */
	@Override
	public final int getTypeId() 
	{
		return 10001270;
	}

}
