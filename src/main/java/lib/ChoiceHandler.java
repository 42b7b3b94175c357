/*
 * Closes the menu a choice came from, then passes the option's index, its text and the stored data
 * to an optional listener.
 */
package lib;

final class ChoiceHandler implements Listener
{
	Listener handler = null;
	Object   data;
	int      index;
	
	private Label label = null;

	@Override
	public final void dispatch(final int code, Object sender, Object param)
	{
		final TextLabel src = (TextLabel) sender;
		final MenuDialog menu = (MenuDialog) param;
		menu.close(true);
		
		if (null != handler)
		{
			handler.dispatch(index, src.getText(), data);
		}		
	}
}
