/*
 * Object list backed by the inherited elements array and size. set and set2 write one slot in
 * place and return this same list, while copy, addBoolean, newWithSize and subList each return a
 * separate ArrayVector.
 */
package lib;

public final class ArrayVector extends ObjectList
{
  private ArrayVector(Object[] elements, int size) { super(elements, size); }
  public ArrayVector(int extra) { super(extra); }
  
  public ArrayVector() { }

  @Override
  public final ObjectList addBoolean(boolean extra)
  {
    return copy(extra);
  }

  @Override
  public final ObjectList newWithSize(int size)
  {
    return withCapacity(size);
  }

  @Override
  public final ObjectList set(int index, Object newValue)
  {
    return set2(index, newValue);
  }

  @Override
  public final ObjectList set2(int index, Object newValue)
  {
    // Only the array bound is checked here, not size, so an index at or past size but inside the
    // array is written without error.
    elements[index] = newValue;
    return this;
  }

  @Override
  public final Object get(int index)
  {
    return elements[index];
  }

  @Override
  public final ObjectList subList(int size)
  {
    // Ignores this list's elements and returns withCapacity(size).
    return withCapacity(size);
  }

  @Override
  public final ObjectList copy(boolean extra)
  {
    // copies the elements, or else makes an empty list of the same capacity
    if (extra)
      return new ArrayVector(ArrayUtils.copyOfPrefixObjects(elements, size(), size()), size());
    else
      return new ArrayVector(size());
  }

  /**
   * Unlike the int constructor alone, this sets size to the requested count, so withCapacity(4)
   * reports size 4 at once.
   */
  public static ArrayVector withCapacity(int size)
  {
    ArrayVector copy = new ArrayVector(size);
    copy.size = size;
    return copy;
  }

  @Override
  public final void deleteRange(int from, int to)
  {
    removeRange(from, to);
  }
}
