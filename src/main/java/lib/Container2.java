/*
 * Contract for a keyed container that can add pairs, report its size and copy itself.
 */
package lib;

public interface Container2
{
  public Container2 with(Object key, Object value);
  public int size();
  public boolean isEmpty();
  public Container2 copy();
}
