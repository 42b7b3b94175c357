package lib;

import java.io.File;

import org.bytedeco.ffmpeg.global.avformat;

/**
 * A strip of opened files, one ImageLabel each. A label's tag holds the state of its file (1 not
 * readable or not media, 2 a picture, 3 media that a subclass may probe further, 5 a subtitle
 * file), its data the file, and it shows the icon of that state (its imageFile) until a preview
 * replaces it.
 */
public abstract class FileRef extends ScrollPanel {
	protected final String title;
	protected final ImageButton select;
	private final File pictureIcon, filmIcon, musicIcon, editIcon, fileIcon;
	/** The label of the file opened or picked last, the one an import takes, or null. */
	protected Action lastLabel;

	FileRef(String title, ImageButton select, File pictureIcon, File filmIcon, File musicIcon, File editIcon, File fileIcon) {
		setName(title);
		this.title = title;
		this.select = select;
		this.pictureIcon = pictureIcon;
		this.filmIcon = filmIcon;
		this.musicIcon = musicIcon;
		this.editIcon = editIcon;
		this.fileIcon = fileIcon;
		layout = new FlowLayout((byte) 16);
	}

	public boolean isPreviewing() {
		return lastLabel != null;
	}

	public File getFileOf(Action label) {
		return label == null ? null : (File) label.data;
	}

	/**
	 * The index of the label showing file, or -1.
	 */
	public int indexOf(File file) {
		for (int i = childCount(); --i >= 0;) {
			if (childAt(i) instanceof Action && file.equals(getFileOf((Action) childAt(i)))) return i;
		}
		return -1;
	}

	public boolean openUnlessLocked(File file, Action action, boolean useAlt) {
		return openFileForMode(file, action, useAlt, 0);
	}

	/**
	 * Shows the file's label, in place of an earlier label of the same file, as the last opened one.
	 * useAlt is only passed on to subclasses.
	 */
	public boolean openFileForMode(File file, Action action, boolean useAlt, int mode) {
		if (file == null) return false;
		int at = indexOf(file);
		Widget label = openFileInMode(file, action, mode);
		if (at >= 0) removeAt(at);
		add(label, at);
		lastLabel = (Action) label;
		invalidate();
		return true;
	}

	/** Whether FFmpeg opens the file and reads its streams. */
	private static boolean opens(File file) {
		MediaDemuxer probe = new MediaDemuxer();
		int result = probe.open(file.getPath());
		if (result != -1204) avformat.avformat_close_input(probe.formatContext);
		return result == 0;
	}

	/**
	 * A label for the file, holding the file as its data. A press sends command 109 (pick this
	 * file) to select's listener.
	 */
	public Widget openFileInMode(File file, Action select, int mode) {
		final int state = !file.canRead() ? 1 : FileUtil.isImageFile(file) ? 2 : ImageItem.isSupported(file.getName()) ? 5 : opens(file) ? 3 : 1;
		final ImageLabel label = new ImageButton();
		label.createItem(select == null ? null : (code, widget, data) -> select.listener.dispatch(code, widget, Integer.valueOf(109)), file);
		label.tag = Integer.valueOf(state);
		label.setImageFile(state == 2 ? pictureIcon : state == 3 ? filmIcon : state == 5 ? editIcon : fileIcon);
		return label;
	}

	/** A dragged file list (flavor 4) is taken by the subclass, which knows where a project goes. */
	public boolean onRequest(Probe msg) {
		return msg.index == 4 || super.onAction(msg);
	}

	public abstract void openDroppedFiles(Chainable files, ViewGroup parent);

	@Override
	protected boolean onAction(Probe probe) {
		return onRequest(probe);
	}
}
