/*
 * Keyed list contract adding reset, index reads, insertion by key or position, and removal by
 * index.
 */
package lib;

public interface MutableList<T> extends Sized2, Container2
{
  public MutableList reset();
  public Object valueAt(int index);
  public Object elementAt(int index);
  public MutableList insert(Object key, Object value);
  public MutableList insertAt(int index, Pair pair);
  public Object removeAt(int index);
}
