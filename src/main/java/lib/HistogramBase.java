package lib;

import java.lang.reflect.Field;

/**
 * Base for effects that keep per-channel bin samples and their summed counts.
 */
public abstract class HistogramBase extends Effect implements Listener
{
  /**
   * Option 10000166 holds one entry per channel, and each channel maps a bin index to a float
   * sample.
   */
  @OptionKey( id = 10000166 )
  public IntObjectMap histogram;
  
  final IntObjectMap channelSamples = new IntObjectMap();
  
  int binCount;
  
  
  public HistogramBase() {
  }
  
  
  /**
   * Creates default weights when no histogram is set, then sums them into counts.
   */
  public HistogramBase( int channelCount, int binCount ) {
    buildHistogram( channelCount, binCount );
  }
  
  
  /** @return <i>true</i> for <code>event</code> 97 */
  @Override
  public final boolean isActive( int event, Environment env ) {
    return 97 == event;
  }
  
  
  /** @return <i>true</i> for <code>event</code> 99 */
  @Override
  public final boolean isActiveFor( int event ) {
    return 99 == event;
  }
  
  
  @Override
  public final int getTypeId() {
    return 10000160;
  }
  
  
  /** Always returns <i>false</i> */
  @Override
  public final boolean isEnabled() {
    return false;
  }
  
  
  int[] counts = null;
  
  
  @Override
  public final void setMappedField( Field f, OptionKey k, Object value ) 
      throws IllegalAccessException
  {
    // Only a raw ArrayMap is converted; any other value, including an already converted map, goes
    // to the superclass unchanged. Each element must be an Integer channel key or the cast throws.
    if( k.id() == 10000166 && value.getClass() == ArrayMap.class ) {
      // Store as IntObjectMap to facilitate access.
      
      ArrayMap array = (ArrayMap)value;
      IntObjectMap channels = new IntObjectMap( array.size() );
      int n = array.size;
          
      for( int i = 0; i < n; i++ ) {
        channels.set( ((Integer)array.elementAt( i )).intValue(), 
                           new IntObjectMap( (Graph)array.valueAt( i )) );
      }
      value = channels;
    }
    
    super.setMappedField( f, k, value );
  }
  
  
  /** Creates the histogram when missing and sums the samples of all channels into the bins. */
  final void buildHistogram( int channelCount, int binCount )
  {
    // A histogram already summed for this bin count is not summed again, even if its samples have
    // changed.
    if( counts != null && counts.length == binCount ) {
      return; // No changes
    }
    
    if( histogram == null ) {
      histogram = WeightedBuffer.makeWeights( channelCount, binCount, 100f );
    }
    
    this.binCount = binCount;
    // Channel keys must lie in 0 to binCount-1, or the indexing below throws.
    counts = new int[ binCount ];
    
    IntObjectMap channel;
    
    for( int i = histogram.size; --i >= 0; ) {
      channel = (IntObjectMap)histogram.values[ i ];
      
      // The compound assignment casts each sum back to int, so adding 0.6 twice to 0 leaves 0.
      for( int j = channel.size; --j >= 0; ) {
        // Add contributions in from all channels
        counts[ channel.keys[ j ] ] += (Float)channel.values[ j ];
      }
    }
  }
  
  
  
}
