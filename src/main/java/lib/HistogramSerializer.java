/*
 * Writes the histogram option as three text lines: the channel count, the number of distinct bin
 * keys across all channels, and those keys listed one-based. Every other option uses the parent's
 * output. dispatch treats the edited field's text as the new count for its bin, updates that
 * channel's sample map and the shared counts array by the change, and shows the new total in the
 * row's label.
 */
package lib;

import java.lang.reflect.Field;

public class HistogramSerializer extends HistogramBase
{
  
  
  public HistogramSerializer() {
    super();
  }
  
  
  public HistogramSerializer( int channelCount, int binCount ) {
    super( channelCount, binCount );
  }
  
  
  @Override
  public final void appendFieldValue( Field f, TextBuffer out, Object value, 
      LocalizedResources res, OptionKey k ) 
  {
    switch( k.id() ) {
      case 10000166:
        out.appendRepeated( '\n', 1 );
        out.appendString( res.getString( 1221, null ));
        out.appendRepeated( ' ', 1 );
        out.appendString( res.getString( 10000169, null ));
        out.appendRepeated( '=', 1 );
        out.appendString( Integer.toString( this.histogram.size ));
        
        // Save distinct points
        out.appendRepeated( '\n', 1 );
        out.appendString( res.getString( 1222, null ));
        out.appendRepeated( ' ', 1 );
        out.appendString( res.getString( 10000169, null ));
        out.appendRepeated( '=', 1 );
        
        // Keys from every channel go into one map, so a bin found in several channels counts once;
        // with channel 0 holding bins 2 and 5 and channel 1 holding bin 5, the count written is 2.
        Sequence points = new ObjectMap();
        
        int channelTotal = this.histogram.size;
        for( int c = 0; c < channelTotal; c++ ) {
          IntObjectMap channel = (IntObjectMap)this.histogram.values[ c ];
          int entries = channel.size;
          for( int i = 0; i < entries; i++ ) {
            points.putEntry( channel.keys[i], channel.values[i] );
          }
        }
        
        points.size();
        out.appendString( Integer.toString( points.size() ));
        
        // Append all count fields
        out.appendRepeated( '\n', 1 );
        out.appendString( res.getString( 1223, null ));
        out.appendRepeated( ' ', 1 );
        for( int coord : (Integer[])points.toArray2( new Integer[ points.size() ]) ) {
          // Keys are written one-based, so bin 0 appears as 1.
          out.appendCharArray( Conversions.toDecimalChars( 1 + coord )); 
          out.appendRepeated( ',', 1 );        }
        
        // Remove trailing comma
        out.setLength( out.length - 1 );
        break;
        
      default:
        super.appendFieldValue( f, out, value, res, k );
    }
  }
  
  
  @Override
  public final void dispatch( int eventId, Object src, Object arg )
  {
    PixelRequest wh = (PixelRequest)src;
    FrameIndex bi = (FrameIndex)arg;
    long old = (Long)wh.value;
    // Text that is not a number makes parseLong throw before any map or count is changed.
    long count = Long.parseLong( wh.getText() );
    wh.value = count;
    
    if( count <= 0 ) {
      ((IntObjectMap)channelSamples.get( bi.channel )).remove( bi.getBin() );
    } else {
      ((IntObjectMap)channelSamples.get( bi.channel )).set( bi.getBin(), (float)count );
    }
    
    // Negative values count as zero on both sides, so going from -3 to 4 adds 4, and going from 4
    // to 0 subtracts 4.
    counts[ bi.getBin() ] += Math.max( count, 0 ) - Math.max( old, 0 );
    
    // Show the new total in the row's label
    Cell row = WidgetUtils.getAncestor( WidgetUtils.getAncestor( wh, 1 ), 1 );
    Widget rowNode = row;
    Label snapLabel = (Label)((GridLayout)row.layout).getChild( 1 + bi.getBin(), 3 );
    rowNode.setVisible( true );
    snapLabel.setText( Integer.toString( counts[ bi.getBin() ]));
  }

  
}
