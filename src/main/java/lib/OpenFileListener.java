package lib;

import java.io.File;

/**
 * Saves a copy of the project under the chosen file; the project keeps its own file.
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
		File outputFile = (File) path;
		OpenFileListener q = this;
		// A null file means no file was chosen.
		if (outputFile != null)
		{
			q.owner.fileLoader.save(outputFile, true, q.owner.screen.getTopPage().getStatusPanel().getTrack().getViewGroup());
		}
	}
}
