/*
 * Contract for reading and writing an object at an integer index.
 */
package lib;

public interface ListAccess
{
  public void set(int index, Object value);
  public Object get(int index);
}
