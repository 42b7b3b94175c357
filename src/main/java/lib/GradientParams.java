/*
 * Declares gradient options under type id 10001250: two packed colors with 0xff in the top byte,
 * an amount and a spread that default to 50 and 10, and a mode that defaults to linear. It is
 * active only for events 118 and 105.
 */
package lib;

/**
 * Color, offset and type options for gradients.
 */
public class GradientParams extends Effect
{
  @OptionKey( id = 10001052, labelId = 10001053 )
  public int fromColor = 0xff009900;
  
  @OptionKey( id = 10001054, labelId = 10001055 )
  public int toColor = 0xff88ff88;
  
  @OptionKey( id = 10001252, labelId = 10001253 )
  public int amount = 50;
  
  @OptionKey( id = 10001254, labelId = 10001255 )
  public int spread = 10;
  
  /**
   * mode holds one of the GradientKinds constants: linear (1) or radial (2).
   */
  @Setting( index = 2 )
  @OptionKey( id = 1216 )
  @TypeRef( value = GradientKinds.class )
  public int mode = GradientKinds.gradientLinear;
  
  
  @Override
  public final int getTypeId() {
    return 10001250;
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
