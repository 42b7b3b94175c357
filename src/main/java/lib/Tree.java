package lib;

public interface Tree extends Sequence
{
  public ObjectMap entries();
  public Object[] toArray3(ActionListener[] listeners);
  public ObjectMap putPair(Object key, Object value);
  public ObjectMap reverse();
  @Override
  public Iterable values();
  public Iterable keySet();
  public Iterable asIterable();
}
