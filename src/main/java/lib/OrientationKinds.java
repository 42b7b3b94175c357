/*
 * Lists the two orientation values, horizontal (1) and vertical (2), each tied to its own option
 * id.
 */
package lib;

/**
 * Orientation choices
 * 
 */
@Setting( index = 0 )
public interface OrientationKinds
{
  @OptionKey( id = 10000134 )
  public static final int horizontal = 1;
  
  @OptionKey( id = 10000135 )
  public static final int vertical = 2;

}
