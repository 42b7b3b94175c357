/*
 * Declares a blur radius limited to 2 to 256 with default 3, a shape from ShapeKinds defaulting to
 * rectangle, and an orientation from OrientationKinds defaulting to horizontal. The type id is
 * 10000130; the effect is active only for events 118 and 105 and is never hidden.
 */
package lib;

/**
 * Radius, shape and orientation options for filters.
 */
public class LayerParams extends Effect
{
  @OptionKey( id = 10000132, labelId = 10000133 )
  @IntRange( kind = 1, min = 2, max = 0x100 )
  public int blurRadius = 3;
  
  @Setting( index = 10000134 )
  @OptionKey( id = 1216 )
  @TypeRef( value = ShapeKinds.class )
  public int shape = ShapeKinds.kindRect;
  
  @Setting( index = 10000135 )
  @OptionKey( id = 1222 )
  @TypeRef( value = OrientationKinds.class )
  public int orientation = OrientationKinds.horizontal;
  
  
  @Override
  public final int getTypeId() {
    return 10000130;
  }
  
  
  @Override
  public final boolean isActive( int event, Environment env ) {
    return 118 == event
        || 105 == event;
  }


  @Override
  public final boolean isHiddenEffect() {
    return false;
  }
  
  
}
