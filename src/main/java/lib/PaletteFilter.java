package lib;

/**
 * Filters the pixels by shape and radius; with orientation 2 each region is
 * then filled with its most frequent color.
 */
public class PaletteFilter extends LayerParams
{
  private int[] lookupTable;

  /**
   * One color ramp per thread, each sized for 128 entries; channelMaps and cachedBuffers get the
   * same count.
   */
  private final ArrayVector 
      colorRamps = new ArrayVector( CpuInfo.processorCount ),
      channelMaps;
  
  final ArrayVector cachedBuffers;
  
  
  public PaletteFilter() {
    for( int i = colorRamps.elements.length; --i >= 0; ) {
      colorRamps.add( new ArrayVector( 128 ));
    }
    
    channelMaps = new ArrayVector( colorRamps.elements.length );
    for( int i = channelMaps.elements.length; --i >= 0; ) {
      channelMaps.add( new ArrayVector() );
    }
    
    cachedBuffers = new ArrayVector( colorRamps.elements.length );
    for( int i = cachedBuffers.elements.length; --i >= 0; ) {
      // One count map per worker, so ModeColorCallback counts colors in parallel without sharing a
      // map.
      cachedBuffers.add( new IntIntMap( 0x2000 ));
    }
    
  }
  
  
  @Override
  public final BitmapFactory process( long due, long bph, BitmapFactory g,
      int xxx, int yyy, int[] mask  )
  {
    int[] data = g.toPixels( null, true );
    int width = g.width();
    
    switch( super.orientation ) {
      case 2: {
        // The lookup table is rebuilt only when the pixel count changes. The channel maps are then
        // resized to the image width.
        if( lookupTable == null || lookupTable.length != data.length ) {
          // Create a new buffer
          ArrayVector list;
          lookupTable = new int[ data.length ];

          for( int i = channelMaps.size; --i >= 0; ) {
            (list = (ArrayVector)channelMaps.get( i )).truncate( g.width() );
          }
        }

        // Filtered values go to lookupTable, leaving data untouched until the regions are filled.
        ColorSearch.posterize( 
            data, 
            0, data.length, 
            super.shape,
            super.blurRadius,
            lookupTable, -1 );


        Processor region;

        if( null == mask ) {
          region = Processor.labelIntGrid( 
              lookupTable,
              width, 
              0, 0, g.height(),
              g.width(), g.height(),
              g.width() - 1, g.height() - 1, 
              colorRamps, channelMaps );
        } else {
          // Only the regions inside the mask
          int xMax = xxx + mask[ 8 ], 
              yMax = yyy + mask[ 9 ];
          
          // With a mask, the bounds run from (xxx, yyy) to (xxx + mask[8], yyy + mask[9]).
          region = Processor.labelIntGrid( 
              lookupTable,
              width, 
              xxx, yyy, mask[ 9 ],
              xMax, yMax,
              xMax - 1, yMax - 1, 
              colorRamps, channelMaps );
        }

        // Each region gets its own callback. The worker count equals the number of count maps, and
        // each call receives its worker index.
        LibUtils.parallelFor( 0, region.size(), 1, null, 
            new ModeColorCallback( this, data, width ), 
            region, cachedBuffers.size );

        ((ArrayVector)colorRamps.get( 0 )).clearNulls();
        break;
      }
      default:
        if( null == mask ) {
          // data is both input and output, so the filter works in place.
          ColorSearch.toGrayscale( 
              data, 
              0, data.length, 
              super.shape,
              super.blurRadius,
              data );
        } else {
          // With xxx 10, yyy 5 and width 100, offset is 510. The count covers mask[9] whole rows
          // from there, capped at the array's end, not only the rectangle's columns.
          int offset = xxx + yyy * width;
          ColorSearch.toGrayscale( 
              data, 
              offset, 
              Math.min( mask[ 9 ] * width, data.length - offset ), 
              super.shape,
              super.blurRadius,
              data );
        }
        break;
    }
    
    // Write the pixels back unless the buffer is shared
    if( !g.isAnimated() ) {
      g.fromArray( data );
    }
    
    return g;
  }

  
}
