/*
 * Sequence view contract adding a sortedness query and conditional key matching.
 */
package lib;

public interface SetView extends Sized2, Sequence
{
  public boolean isSorted();
  public boolean matches(Object key, Decuple condition);
  @Override
  public Object lookup(Object key);
}
