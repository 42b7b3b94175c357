package lib;

import java.io.File;

/**
 * Opens a chosen file using the session's configured paths.
 */
final class OpenFileListener implements Listener
{
	private MessageController owner;

	OpenFileListener(MessageController owner)
	{
		this.owner = owner;
	}

	@Override
	public void dispatch(int result, Object path, Object payload)
	{
		File inputFile = (File) path;
		Action item = (Action) payload;
		OpenFileListener q = this;
		// A null file means no file was chosen.
		if (inputFile != null)
		{
			// No setting names a folder to look for moved files in, so only the project's own is searched.
			q.owner.fileLoader.load(inputFile, item);
		}
	}
}
