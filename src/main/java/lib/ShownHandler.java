package lib;

/**
 * A dialog window which triggers an event when it is closed.
 */
public final class ShownHandler extends MenuDialog
{
	MessageController owner;
	private final Effect action;

	/**
	 * Initializes a dialog.
	 *
	 * @param owner   the host component
	 * @param action  the action to trigger on close
	 */
	ShownHandler(MessageController owner, Effect action)
	{
		super();
		this.owner = owner;
		this.action = action;
	}

	/**
	 * Triggers an event on closing.
	 *
	 * @param confirmed  {@code true} to indicate confirmation
	 */
	@Override
	public void close(boolean confirmed)
	{
		// The dialog is closed before the action runs. The action receives event -51, this dialog
		// and the owner.
		super.close(confirmed);
		action.onEvent(-51, this, owner);
	}
}
