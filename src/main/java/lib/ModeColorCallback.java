/*
 * Handles one region per dispatch. It counts the source colors of every pixel span in the region
 * into the count map cached under the given index, picks the color with the highest count, and
 * fills the region's cells with it. The map is emptied at the end so the next region using the
 * same index starts from zero.
 */
package lib;

/**
 * Fills a region with the most frequent source color inside it.
 * 
 * 
 */
final class ModeColorCallback implements Listener
{
  private PaletteFilter owner;
  
  private final int[] source;
  
  private final int stride;
  
  
  ModeColorCallback( PaletteFilter owner, int[] source, int width ) {
    this.owner = owner;
    this.source = source;
    this.stride = width;
  }
  
  
  @Override
  public final void dispatch( int eventId, Object eventSrc, Object arg ) 
  {
    Integer index = (Integer)arg;
    IntIntMap buffer = (IntIntMap)owner.cachedBuffers.get( index );
    Result affected = ((Processor)eventSrc).get( eventId );
    
    // Count the colors of all spans in the region
    for( int row = affected.grid.chunks.size; --row >= 0; ) {
      for( int k = affected.grid.chunkSize( row ); --k >= 0; ) {
        IntList span = (IntList)affected.grid.getValueAt( row, k );
        int offset = affected.grid.getKeyAt( row, k ) * stride;
        for( int i = span.size; --i >= 0; ) {
          DataUtil.incrementCount( buffer, source[ offset + span.data[ i ]] );
        }
      }
    }
    
    int maxFreq = 0,
        maxColor = 0;

    // Only a strictly higher count replaces the current choice, so on a tie the color met first in
    // this reverse scan wins; an empty region is filled with 0.
    for( int i = buffer.size; --i >= 0; ) {
      if( buffer.values[ i ] > maxFreq ) {
        maxColor = buffer.keys[ i ];
        maxFreq = buffer.values[ i ];
      }
    }

    affected.fillCells( source, stride, maxColor );

    // Clear the count map
    buffer.size = 0;
  }
  
  
}
