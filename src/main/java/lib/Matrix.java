/*
 * Row-indexed table contract that gives rows as maps or arrays and single cells.
 */
package lib;

public interface Matrix<R, C, V> extends Copyable, ArrayView, SetView
{
  @Override
  public int size();
  public ChunkedMap row(int index);
  public Object cell(int row, int column);
  public Object[] rowArray(int index);
}
