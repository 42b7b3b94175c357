/*
 * Callback that removes entry i from the Graph passed as target and returns the graph's new size,
 * with one shared instance made lazily by getInstance.
 */
package lib;

final class ArrayRemover implements ResultCaller {
  private static ArrayRemover instance = null;
  
  private ArrayRemover() {
    /* empty */
  }
  
  static ArrayRemover getInstance() {
    if (instance == null)
      instance = new ArrayRemover();
    return instance;
  }
  
  public final Object call(int i, Object object, Object target) {
    Object[] objects = (Object[]) object;
    Graph graph = (Graph) target;
    graph.removeAt(i);
    return graph.size();
  }
}
