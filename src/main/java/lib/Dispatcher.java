package lib;

/**
 * The engine's event route: events go to the controller that owns the dialog being shown, and
 * effects reach that controller and its strings through the same dialog.
 */
public class Dispatcher implements Listener {
	public ShownHandler shown;

	@Override
	public void dispatch(int code, Object node, Object source) {
		shown.owner.dispatch(code, node, source);
	}

	/**
	 * Closes the dialog that is shown, unconfirmed; one that is not on the screen stays as it is.
	 */
	public void close() {
		if (shown != null && shown.parent != null) shown.close(false);
	}
}
