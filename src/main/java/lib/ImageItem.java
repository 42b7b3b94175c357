package lib;

import java.io.File;

/**
 * A subtitle file on the timeline (type 116 't'). Its events are read from the file, an ASS/SSA
 * script or SRT cues, when first asked for.
 */
public class ImageItem extends Environment {
	private FileRenderer renderer;

	public ImageItem(File file, int start, LocalizedResources resources) {
		super(file, start, 0, null, 0);
	}

	protected ImageItem(ImageItem other) {
		super(other);
	}

	/** Reads what writeState writes. */
	protected ImageItem(DataReader reader, Graph timeline, String cacheDir, File originalDir) {
		super(reader, timeline, cacheDir, originalDir);
	}

	/** Whether the file name has an extension that FileRenderer reads. */
	public static boolean isSupported(String fileName) {
		String extension = PathUtils.getExtension(fileName);
		return "ass".equalsIgnoreCase(extension) || "ssa".equalsIgnoreCase(extension) || "srt".equalsIgnoreCase(extension);
	}

	/** SRT cues are turned into ASS events; any other file is read as an ASS/SSA script. */
	public static SubtitleRenderer load(File file) {
		if ("srt".equalsIgnoreCase(PathUtils.getExtension(file.getName()))) return new AssSubtitleFormatter(file.getPath());
		return new FileRenderer(file.getPath());
	}

	/**
	 * The renderer of the file's events. With copy set, a renderer of its own that shares the
	 * parsed events is returned, so each user keeps its own position.
	 */
	public final SubtitleRenderer getImage(boolean copy) {
		if (renderer == null) renderer = (FileRenderer) load(getFile());
		return copy ? new FileRenderer(renderer) : renderer;
	}

	@Override
	public Environment duplicate() {
		return new ImageItem(this);
	}

	@Override
	public int getCodecType() {
		return 116;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public boolean isAttachable() {
		return true;
	}

	@Override
	public boolean isSeekable() {
		return true;
	}

	/** The subtitles follow the timeline, so the player's transport commands leave them as they are. */
	@Override
	public void handleCommand(int command, ExtraData data, Action source) {
	}
}
