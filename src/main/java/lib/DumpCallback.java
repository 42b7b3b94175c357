/*
 * Listener that dumps each dispatched element into a shared TextBuffer via ObjectDumper.dump, with
 * the enclosing object passed as parent.
 */
package lib;

final class DumpCallback implements Listener
{
  private final TextBuffer sink;
  private final Object target;
  private final int depth;

  DumpCallback(TextBuffer out, Object obj, int depth) {
    sink = out;
    target = obj;
    this.depth = depth;
  }

  @Override
  public final void dispatch(int flags, Object elementType, Object obj) {
    ObjectDumper.dump(obj, sink, target, depth);
  }
}
