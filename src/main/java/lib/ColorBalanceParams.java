/*
 * Declares three percentage options (hue, saturation and lightness), each a float limited to -100
 * to 100 and starting at 0, under type id 10001070; the effect reports itself active only for
 * events 118 and 105.
 */
package lib;

/**
 * Hue, saturation and lightness options in percent.
 */
public class ColorBalanceParams extends Effect
{
  /**
   * All three options share label id 10001079.
   */
  @OptionKey( id = 10001072, labelId = 10001079 )
  @IntRange( kind = 2, min = -100, max = 100 )
  public float hue = 0;
  
  @OptionKey( id = 10001073, labelId = 10001079 )
  @IntRange( kind = 2, min = -100, max = 100 )
  public float saturation = 0;
  
  @OptionKey( id = 10001074, labelId = 10001079 )
  @IntRange( kind = 2, min = -100, max = 100 )
  public float lightness = 0;
  
  
  @Override
  public final int getTypeId() {
    return 10001070;
  }
  
  
  /**
   * Returns <i>true</i> for events 118 and 105.
   */
  @Override
  public final boolean isActive( int event, Environment env )
  {
    return 118 == event
        || 105 == event;
  }

  
}
