package lib;

/**
 * Shifts hue, saturation and lightness of the image or of the masked
 * rectangle.
 */
public class HslAdjustment extends ColorBalanceParams
{

  
  /** Starts with a hue of 16, a saturation of 70 and no lightness change. */
  public HslAdjustment( byte b ) {
    // The byte argument is unused; it only selects this constructor over the no-argument one.
    hue = 16.0f;
    this.saturation = 70.0f;
    lightness = 0.0f;
  }
  
  
  public HslAdjustment() {
  }
  
  
  @Override
  public final BitmapFactory process( 
      long due, long bph, 
      BitmapFactory g,
      int xxx, int yyy,
      int[] mask  )
  {
    // data is both input and output, so the pixels are adjusted in place.
    int[] data = g.toPixels( null, true );
    
    // Hue maps from percent to 0-255, so the default 16 gives (int)40.8 = 40, and saturation 70
    // becomes 0.7. With a mask, the rectangle is mask[8] by mask[9] at (xxx, yyy).
    if( null == mask ) {
      // Adjust the entire image
      ColorSearch.applyColorShift( 
          data, g.width(), 
          0, 0, g.width(), g.height(), 
          (int)(255.0f * hue / 100.0f),
          saturation / 100.0f, // [-1 to 1]
          lightness / 100.0f, // [-1 to 1]
          data );
    } else {
      // Adjust the rectangle
      ColorSearch.applyColorShift( 
          data, g.width(), 
          xxx, yyy, mask[ 8 ], mask[ 9 ], 
          (int)(255.0f * hue / 100.0f), 
          saturation / 100.0f, // [-1 to 1]
          lightness / 100.0f, // [-1 to 1]
          data );
    }
    
    // Write the pixels back unless the buffer is shared
    if( !g.isAnimated() ) {
      g.fromArray( data );
    }
    
    return g;
  }
  
  
}
