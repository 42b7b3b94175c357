/*
 * On a dialog result of zero or more, hands the chosen file and the stored action to the owner's
 * file loader; negative results do nothing.
 */
package lib;

import java.io.File;

final class ConfirmListener implements Listener
{
	private MessageController owner;
	private final Action item;

	ConfirmListener(MessageController host, Action item)
	{
		this.owner = host;
		this.item = item;
	}

	@Override
	public void dispatch(int result, Object path, Object payload)
	{
		File outputFile = (File) path;
		ViewGroup dialog = (ViewGroup) payload;
		ConfirmListener s = this;
		if (result >= 0)
		{
			s.owner.fileLoader.load(outputFile, s.item);
		}
	}
}
