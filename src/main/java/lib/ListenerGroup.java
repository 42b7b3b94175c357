package lib;

/**
 * Fans each event out to every added listener, in the order they were added.
 */
public class ListenerGroup implements Listener {
	private final ObjectList listeners = new ObjectList(4);

	public ListenerGroup() {
	}

	public final ListenerGroup addListener(Listener listener) {
		listeners.add(listener);
		return this;
	}

	@Override
	public void dispatch(int code, Object a, Object b) {
		for (int i = 0, n = listeners.size(); i < n; i++) {
			((Listener) listeners.get(i)).dispatch(code, a, b);
		}
	}
}
