/*
 * ArrayMap whose insertion methods overridden here all go through insertSorted, so each call adds
 * a new entry at the position indexOf gives for its key rather than replacing one, and equal keys
 * stay in insertion order.
 */
package lib;

public final class SortedList<V> extends ArrayMap
{
  public SortedList() { }
  public SortedList(int size) { super(size); }

  // inserts after the last entry equal to the key and returns its index
  private int insertSorted(Object key, Object value)
  {
    // A result of 0 or more is read as a match, and a negative one as -1 minus the insertion
    // point: with keys [a, b, b, c] a new b lands at 3, and a result of -3 inserts at 2.
    int index = indexOf(key);
    if (index >= 0)
    {
      int size = size();
      boolean found = false;
      for (int i = index; i < size; i += 1)// find last
      {
        if (!elementAt(i).equals(key))
        {
          index = i - 1; found = true; break;
        }
      }
      if (!found)
        index = size - 1;
    }
    if (index >= 0)
    { 
      index += 1;
      insertAt(index, key, value);
    }
    else
    {
      index = -1 - index;
      insertAt(index, key, value);
    }
    return index;
  }

  @Override
  public final SortedList putChained(Object key, Object value)
  {
    insertSorted(key, value);
    return this;
  }

  @Override
  public final Object swapValue(Object key, Object value)
  {
    insertSorted(key, value);
    // Nothing is replaced, so there is no previous value to return.
    return null;
  }

  @Override
  public final Container2 with(Object key, Object value)
  {
    return putChained(key, value);
  }

  @Override
  public final MutableList insert(Object key, Object value)
  {
    return putChained(key, value);
  }

  @Override
  public final Sequence putEntry(Object key, Object value)
  {
    return putChained(key, value);
  }

  @Override
  public final ArrayMap patch(Object key, Object value)
  {
    return putChained(key, value);
  }
}
