package lib;

/**
 * A Widget that uses the vertex data to draw edges and arrows.
 * 
 */
final class EdgeDrawer extends FocusContainer
{
  private final IdPool idGenerator = new IdPool();
  private final ObjectMap edgeIds = new ObjectMap();
  private FocusContainer owner;
  
  
  EdgeDrawer( FocusContainer owner ) {
    super();
    this.owner = owner;
  }
  
  
  @Override
  public final void paintContent( Painter g )
  {
    super.paintContent( g );
    
    // Ids restart from the beginning on each paint, while pairs already in edgeIds keep the id
    // stored for them.
    idGenerator.ids.size = 0;
    
    Cell from;
    Widget to;
    
    // Long.toString(100L) has 3 digits, so this is "000"; entries showing exactly that text get no
    // edge.
    String maxCount = CharScanner.repeat( '0', Long.toString( 100L ).length() );
    GridLayout grid = (GridLayout)layout;
    
    // Row 0 is never visited, and rows without a vertex in column 1 are skipped.
    for( int i = grid.getRowCount(); --i > 0; ) {
      if( null == (from = (Cell)grid.getChild( i, 1 ))) {
        continue;
      }
      
      for( int j = from.childCount(); --j >= 0; ) {
        PixelRequest item = (PixelRequest)from.childAt( j );
        if( maxCount.equals( item.getText() )) {
          continue; // Don't draw lines for entries still at their initial value
        }
        
        to = grid.getChild( 1 + ((FrameIndex)item.data).getBin(), 3 );
        
        // Each edge gets its own color id
        ObjectMap ref;
        Sequence th;
        int edgeIndex;
        
        // One color id per source vertex and target cell pair, reused on later paints.
        if( null == (th = (Sequence)edgeIds.lookup( from ))) {
          edgeIndex = idGenerator.nextId();
          (ref = new ObjectMap()).putEntry( to, edgeIndex );
          edgeIds.putEntry( from, ref );
        } else {
          Integer known;
          if( null == (known = (Integer)th.lookup( to )) ) {
            // Lookup failed, so it's not in here
            edgeIndex = idGenerator.nextId();
            th.putEntry( to, edgeIndex );
          } else {
            edgeIndex = known;
          }
        }
          
        g.setColor( edgeIndex );
        
        // The line runs from the bottom center of the source to the top center of the target.
        int x1 = from.bounds.x + from.bounds.width / 2,
            y1 = from.bounds.getY() + from.bounds.height,
            x2 = to.bounds.x + to.bounds.width / 2,
            y2 = to.bounds.getY();
        
        // Draw just the path from one to the other
        g.drawLine( x1, y1, x2, y2 );
        
        double av = IntPoint.angleBetween( x2, y2, x1, y1 );
        
        // For arrows, draw at end of path, using angle between the two points
        int[] a = new int[]{ x2, x2 - 5, x2 + 5 };
        // Before rotation the triangle has its tip at the target and a 10-pixel base 7 pixels
        // below it.
        int[] b = new int[]{ y2, y2 + 7, y2 + 7 };
        // Rotating about the tip aligns the arrow with the edge; the reverse rotation restores the
        // painter for the next edge.
        g.rotate( av, x2, y2 );
        g.fillPolygon( a, b );  // rotation affects this
        g.rotate( -av, x2, y2 );
      }
    }
  }
}
