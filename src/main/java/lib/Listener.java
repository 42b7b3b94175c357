package lib;

/**
 * The universal callback: event handlers, menu and dialog results and the
 * row tasks of the parallel loops all receive (code, a, b).
 */
public interface Listener {
	public void dispatch(int code, Object a, Object b);
}
