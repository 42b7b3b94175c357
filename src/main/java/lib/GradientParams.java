package lib;

/**
 * Color, offset and type options for gradients.
 */
public class GradientParams extends Effect
{
  /**
   * Colors are packed ints, and both defaults have 0xff as their top byte.
   */
  @OptionKey( id = 10001052, label = 10001053 )
  public int startColor = 0xff009900;
  
  @OptionKey( id = 10001054, label = 10001055 )
  public int endColor = 0xff88ff88;
  
  @OptionKey( id = 10001252, label = 10001253 )
  public int startOffset = 50;
  
  @OptionKey( id = 10001254, label = 10001255 )
  public int midpoint = 10;
  
  /**
   * Option id 1216 is shared with LayerParams.shape; the Choices class decides which values are
   * offered.
   */
  @Control( group = 2 )
  @OptionKey( id = 1216 )
  @Choices( options = GradientKinds.class )
  public int gradientType = GradientKinds.gradientLinear;
  
  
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
