/*
 * Marks, in a shared grid, the columns listed in one region's row and the column on each side of
 * each, then records regions of a second list whose row touches a marked column and carries the
 * same index in indexLookup. The grid is picked by the cell key, and its first spanCount slots are
 * cleared and refilled on each dispatch that finds a row, so one grid holds only the latest
 * region's marks.
 */
package lib;

final class CellMarker
  implements Listener
{
  private final Chainable rowList;
  private final int rowIndex;
  private final ArrayVector cellMap;
  private final ObjectMap indexLookup;
  private final int spanCount;
  private final boolean expanded;
  private final IntPoint fillValue;
  private final int columnCount;
  private final int visibleCount;
  private final int visibleStart;
  private final ObjectMap target;
  
  CellMarker (Chainable rowList, int rowIndex, ArrayVector cellMap, ObjectMap indexLookup, int spanCount, IntPoint fillValue, int columnCount, int visibleCount, int visibleStart, ObjectMap target)
  {
    this.rowList = rowList;
    this.rowIndex = rowIndex;
    this.cellMap = cellMap;
    this.indexLookup = indexLookup;
    this.spanCount = spanCount;
    this.expanded = true;
    this.fillValue = fillValue;
    this.columnCount = columnCount;
    this.visibleCount = visibleCount;
    this.visibleStart = visibleStart;
    this.target = target;
  }
  
  @Override
  public final void dispatch (int region, Object rList2, Object cellKey)
  {
    Chainable rList2_l = (Chainable) rList2;
    Integer gKey = (Integer) cellKey;
    
    Result ownRegion;
    IntList gList1;
    // A region with no row at rowIndex leaves the grid untouched and records nothing.
    if ((gList1 = (ownRegion = (Result) rowList.get (region)).rowAt (rowIndex)) == null)
      return;
    
    ArrayVector grid = (ArrayVector) cellMap.get (gKey);
    int keyIndex1 = ((Integer) indexLookup.lookup (ownRegion.id)).intValue();
    
    for (int k = spanCount; --k >= 0;)
      grid.set2(k, null);
    
    if (expanded == true) {
      // Example: a row listing column 3 marks columns 2, 3 and 4 with fillValue.
      for (int k = gList1.size; --k >= 0;) {
        int k2 = gList1.data[k];
        grid.set2(k2, fillValue);
        
        if (expanded == true) {
          if (k2 > 0)
            grid.set2(k2-1, fillValue);
          if (k2 < columnCount)
            grid.set2(k2+1, fillValue);
        }
      }
    } else
      for (int k = gList1.size; --k >= 0;)
        grid.set2(gList1.data[k], fillValue);
    
    for (int r2i = 0; r2i < visibleCount; ++r2i) {
      Result otherRegion = (Result) rList2_l.get (r2i);
      IntList gList2;
      // The first region with no row at visibleStart ends the scan, so the regions after it are
      // not checked.
      if ((gList2 = otherRegion.rowAt (visibleStart)) == null)
        return;
      
      int keyIndex2 = ((Integer) indexLookup.lookup (Integer.valueOf (otherRegion.id))).intValue();
      if (keyIndex1 == keyIndex2 && Result.anyMarked (gList2, grid) == true)
        DataUtil.addLockedInt (target, otherRegion, region);
    }
  }
}
