package lib;

/**
 * Smoothing options
 */
public class SmoothingSettings extends Effect
{
	/** Which method to use */
	@Setting(index = 2)
	@OptionKey(id = 1216)
	@TypeRef(value = SmoothingMode.class)
	public int smoothingMode = SmoothingMode.LINEAR;
	/** Smoothing strength */
	@OptionKey(id = 10001312, labelId = 10001313)
	public float strength = 1f;
	
	/**
	 * The defaults are LINEAR at strength 1. A strength of 0 makes SmoothingFilter use factor 1
	 * and then normalize.
	 */
	@Override
	public final int getTypeId() 
	{
		return 10001310;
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
