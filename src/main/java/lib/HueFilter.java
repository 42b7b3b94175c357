/*
 * Recolors rows yyy to yyy+h, starting at column xxx and spanning w columns; w and h are the image
 * size, or mask entries 8 and 9 when there is a mask. Mode 2 converts both colors to HSV and
 * passes their hues, with amount and spread as fractions, to a threshold filter. Any other mode
 * splits the colors into per-channel offsets and scales. Both paths run in parallel over the rows,
 * and the pixels are written back only when the bitmap is not animated.
 */
package lib;

/**
 * Recolors the image or the masked rectangle, either by hue (mode 2) or by
 * per-channel offsets and scales.
 */
public class HueFilter extends HexIntFieldAdapter
{
  
  
  @Override
  public final BitmapFactory process( long due, long bph, BitmapFactory g, 
      int xxx, int yyy, int[] mask )
  {
    int w, h;
    
    if( null == mask ) {
      w = g.width();
      h = g.height();
    } else {
      w = mask[8];
      h = mask[9];
    }
    
    switch( mode ) {
      case 2: {
        float[] hslA = new float[ 3 ],
                hslB = new float[ 3 ];
        ColorSearch.packedRgbToHsv( fromColor, hslB );
        ColorSearch.packedRgbToHsv( toColor, hslA );
        
        int[] data;
        LibUtils.parallelFor( 
            yyy, yyy + h, 
            new HslThresholdFilter(
              xxx, w, g.width(), g.width(), 
              data = g.toPixels( null, true ),
              hslB[ 0 ], 
              hslA[ 0 ], 
              amount / 100.0f, spread / 100.0f,
              data ));

        if( !g.isAnimated() ) {
          g.fromArray( data );
        }
        break;
      }
      
      default:
        // Red comes from the low byte, green from the next and blue from the third, so 0xff009900
        // gives offsets of red 0, green 0x99 and blue 0.
        int redOffset   = fromColor & 0xFF, 
            greenOffset = (fromColor >>> 8) & 0xFF,
            blueOffset  = (fromColor >>> 16) & 0xFF,
            
            redScale   = toColor & 0xFF, 
            greenScale = (toColor >>> 8) & 0xFF,
            blueScale  = (toColor >>> 16) & 0xFF;
        
        int[] data;
        LibUtils.parallelFor( 
            yyy, yyy + h, 
            new RangeShadeFilter(
              xxx, w, g.width(), g.width(), 
              data = g.toPixels( null, true ),
              blueOffset, greenOffset, redOffset,
              blueScale, greenScale, redScale,
              amount,
              data,
              spread
            ));
        
        // Write the pixels back unless the buffer is shared
        if( !g.isAnimated() ) {
          g.fromArray( data );
        }
        break;
    }
    
    
    return g;
  }
  
}
