package lib;

/**
 * Deletes the panel once the confirmation dialog's first option (delete) is chosen.
 */
final class DeleteCallback implements Listener {
	private final Environment panel;

	DeleteCallback(Environment panel) {
		this.panel = panel;
	}

	@Override
	public void dispatch(int option, Object text, Object data) {
		if (option == 0) {
			panel.delete(true);
		}
	}
}
