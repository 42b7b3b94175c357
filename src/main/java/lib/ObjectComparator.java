/*
 * Declares a comparison of two arbitrary objects returning an int.
 */
package lib;

public interface ObjectComparator{
    public int compare(Object x, Object y);
  }
