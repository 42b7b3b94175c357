package lib;

/**
 * Defines the types of gradients.
 */
@Setting( index = 0 )
public interface GradientKinds
{
  /**
   * GradientParams.mode holds one of these values, and linear (1) is the default.
   */
  @OptionKey( id = 10001256, labelId = 10001257 )
  public final static int gradientLinear = 1;
  
  @OptionKey( id = 10001258, labelId = 10001259 )
  public final static int gradientRadial = 2;
  
}
