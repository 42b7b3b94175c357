package lib;

import java.io.File;

/**
 * Opens the file chosen in the browse dialog in the previewer, unless a track already uses it.
 */
final class DocumentCallback implements Listener {
	private final FilePreviewer previewer;

	DocumentCallback(FilePreviewer previewer) {
		this.previewer = previewer;
	}

	@Override
	public void dispatch(int result, Object chosen, Object overlay) {
		// A negative result means the dialog was dismissed.
		if (result >= 0) {
			previewer.openUnlessLocked((File) chosen, (Action) overlay, false);
		}
	}
}
