/*
 * Keeps entries as OrderedPair objects in an ObjectList, in insertion order with no key search, so
 * with and insert can add duplicate keys. elementAt and valueAt read a pair's first and second
 * parts.
 */
package lib;

//list of tuples of two elements
//
public final class PairList
  implements Resettable, Copyable, Accessible, MutableList {
  private final ObjectList backing;

  private PairList(ObjectList backing) {
    this.backing = backing;
  }

  public PairList() {
    this(new ObjectList());
  }

  public final boolean isEmpty() {
    return backing.isEmpty();
  }

  public final void flush() {
    backing.flush();
  }

  /**
   * Wraps the ObjectList returned by backing.addBoolean(false) in a new PairList.
   */
  private PairList copyDetached() {
    return new PairList(backing.addBoolean(false));
  }

  public final PairList with(Object object, Object value) {
    backing.add(new OrderedPair(object, value));
    return this;
  }

  public final int size() {
    return backing.size();
  }

  public final void truncate(int i) {
    backing.truncate(i);
  }

  private OrderedPair getPair(int i) {
    return (OrderedPair) backing.get(i);
  }

  public final Object elementAt(int i) {
    return getPair(i).first;
  }

  public final Object valueAt(int i) {
    return getPair(i).second;
  }

  /**
   * Returns only the removed pair's second part.
   */
  public final Object removeAt(int i) {
    return ((OrderedPair) backing.removeAt(i)).second;
  }

  public final Container2 copy() {
    return copyDetached();
  }

  public final MutableList reset() {
    return copyDetached();
  }

  public final Copyable copy2() {
    PairList list = this;
    list.backing.sorted();
    return list;
  }

  /**
   * pollLast and getLast hand back the whole OrderedPair, unlike removeAt.
   */
  public final Object pollLast() {
    return ((OrderedPair) backing.pollLast());
  }

  /**
   * Replaces the second part of the pair at i with h instead of inserting.
   */
  public final MutableList insertAt(int i, Pair h) {
    Object object = h;
    int index = i;
    PairList list = this;
    ((OrderedPair) list.backing.get(index)).second = object;
    return list;
  }

  public final Object getLast() {
    return ((OrderedPair) backing.getLast());
  }

  public final MutableList insert(Object object, Object value) {
    return with(object, value);
  }
}
