/*
 * Declares an integer strength option limited to 0 to 100 with default 40, and a boolean enabled
 * option defaulting to false, under type id 10001230; active only for events 118 and 105.
 */
package lib;

/**
 * Strength and enable options
 * 
 */
public class EffectOptions extends Effect
{
  
  @OptionKey( id = 10001232, labelId = 10001233 )
  @IntRange( kind = 1, min = 0, max = 100 )
  public int strength = 40;
  
  @OptionKey( id = 10001234, labelId = 10001235 )
  public boolean enabled = false;
  
  
  @Override
  public final int getTypeId() {
    return 10001230;
  }
  
  
  /** 
   * Returns <i>true</i> for events 118 and 105.
   */
  @Override
  public final boolean isActive( int event, Environment env ) {
    return 118 == event
        || 105 == event;
  }
  
  
}
