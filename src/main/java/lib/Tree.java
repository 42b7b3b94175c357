/*
 * Sequence contract adding ObjectMap-returning entries, reversal and pair insertion, plus entry,
 * value and whole-sequence iterables.
 */
package lib;

public interface Tree<T> extends Sequence
{
  public ObjectMap entries();
  public Object[] toArray3(Listener[] listeners);
  public ObjectMap putPair(Object key, Object value);
  public ObjectMap reverse();
  public Iterable entrySet();
  public Iterable values();
  public Iterable asIterable();
}
