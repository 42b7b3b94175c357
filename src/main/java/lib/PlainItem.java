package lib;

import java.io.File;

/**
 * A still picture on the timeline (type 105 'i'). The picture is read from its file when first
 * asked for; the player and the crop control take their size from it.
 */
public class PlainItem extends Environment {
	private BitmapFactory image;
	/** Which picture of a multi-picture file is shown. */
	public int streamIndex;

	public PlainItem(File file, int start) {
		super(file, start, 0, null, 0);
	}

	/** The single frame of a video stream, such as cover art, as a picture of a group. */
	public PlainItem(File file, int start, int id, ObjectList links, int streamIndex) {
		super(file, start, id, links, 0);
		this.streamIndex = streamIndex;
	}

	protected PlainItem(PlainItem other) {
		super(other);
		streamIndex = other.streamIndex;
	}

	/** Reads what writeState writes. */
	protected PlainItem(DataReader reader, Graph timeline, String cacheDir, File originalDir) {
		super(reader, timeline, cacheDir, originalDir);
		streamIndex = reader.readInt();
	}

	@Override
	public void writeState(DataWriter writer) {
		super.writeState(writer);
		writer.writeInt(streamIndex);
	}

	@Override
	public Environment duplicate() {
		return new PlainItem(this);
	}

	@Override
	public int getCodecType() {
		return 105;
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
		return false;
	}

	/** A picture does not play, so the player's transport commands leave it as it is. */
	@Override
	public void handleCommand(int command, ExtraData data, Action source) {
	}

	/** The picture, read from the file on first use and again once a user has released it. */
	public final BitmapFactory getImage() {
		if (image == null || image.isReleased()) image = BitmapFactory.fromFile(getFile());
		return image;
	}

	/** Sets size to the size of the picture and returns it. */
	public final IntSize measure(IntSize size) {
		final BitmapFactory img = getImage();
		return size.setSize(img.width(), img.height());
	}

}
