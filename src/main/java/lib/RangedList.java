/*
 * Adds swapping two positions and slicing from an index to IndexedList.
 */
package lib;

public 
interface RangedList extends IndexedList{
   public void swap(int indexA, int indexB);
   public ObjectList slice(final int index);
   }
