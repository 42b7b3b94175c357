/*
 * Contract joining Copyable, MutableList and SetView with key-to-index lookup, ArrayMap-returning
 * updates and snapshots, an entry count and the key array.
 */
package lib;

public interface Graph extends Copyable, MutableList, SetView
{
  @Override
  public void truncate(int size);
  @Override
  public Object[] toArray2(Object[] array);
  public int indexOf(Object key);
  public ArrayMap at(int index);
  public ArrayMap snapshot();
  public ArrayMap apply(Sequence other);
  public ArrayMap patch(Object key, Object value);
  public ArrayMap bind(Object key, Object value);
  public int count();
  public Object[] keys();
}
