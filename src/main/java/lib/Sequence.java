/*
 * Key-value collection contract with membership, lookup, removal, value swapping, entry insertion,
 * merging, a reversal setting, and conversion to a table or an array.
 */
package lib;

public interface Sequence<K, V> extends Container, Container2
{
  @Override
  public boolean isEmpty();
  public Object[] toArray2(Object[] array);
  @Override
  public boolean equals(Object other);
  public Sequence setReversed(boolean reversed);
  public boolean contains(Object key);
  public Object remove(Object key);
  @Override
  public int size();
  public Sequence asTable();
  public Object lookup(Object key);
  public Object swapValue(Object key, Object value);
  public Sequence putEntry(Object key, Object value);
  public Sequence merge(Sequence other);
}
