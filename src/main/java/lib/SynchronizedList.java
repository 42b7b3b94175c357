/*
 * ArrayMap whose removal, truncation and index reads hold this list's lock while calling the
 * ArrayMap version. asTable and snapshot just return clearInPlace and take the lock through it.
 */
package lib;

public final class SynchronizedList extends ArrayMap
{
  @Override
  public final synchronized void truncate(int size)
  {
    super.truncate(size);
  }

  @Override
  public final synchronized ArrayMap clearInPlace()
  {
    return super.clearInPlace();
  }

  @Override
  public final synchronized Object remove(Object key)
  {
    return super.remove(key);
  }

  @Override
  public final synchronized Object valueAt(int index)
  {
    // An index at or past size gives null instead of reaching ArrayMap.
    return index < size() ? super.valueAt(index) : null;
  }

  @Override
  public final synchronized Object elementAt(int index)
  {
    return index < size() ? super.elementAt(index) : null;
  }

  @Override
  public final synchronized Object removeAt(int index)
  {
    return super.removeAt(index);
  }

  @Override
  public final Sequence asTable()
  {
    return clearInPlace();
  }

  @Override
  public final ArrayMap snapshot()
  {
    return clearInPlace();
  }
}
