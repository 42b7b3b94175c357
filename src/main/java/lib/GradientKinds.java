package lib;

/**
 * Defines the types of gradients.
 */
@Control( group = 0 )
public interface GradientKinds
{
  /**
   * gradientType holds one of these values, and linear (1) is the default.
   */
  @OptionKey( id = 10001256, label = 10001257 )
  public final static int gradientLinear = 1;
  
  @OptionKey( id = 10001258, label = 10001259 )
  public final static int gradientRadial = 2;
  
}
