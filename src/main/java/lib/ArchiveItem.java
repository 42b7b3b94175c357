package lib;

import java.io.File;

/**
 * The video stream of a media file on the timeline (type 118 'v').
 */
public class ArchiveItem extends MediaStream {
	/** Display size of the frames. */
	public final int width, height;
	public final double frameRate;

	/** The duration in milliseconds is shared by all streams of the file. */
	public ArchiveItem(FilePreviewer source, int streamIndex, int disposition, String codecName, String title, long duration,
			File file, int start, int id, ObjectList links, int width, int height, double frameRate) {
		super(streamIndex, disposition, codecName, title, duration, file, start, id, links, 0, 0, duration);
		this.width = width;
		this.height = height;
		this.frameRate = frameRate;
	}

	protected ArchiveItem(DataReader reader, Graph timeline, String cacheDir, File originalDir) {
		super(reader, timeline, cacheDir, originalDir);
		width = reader.readInt();
		height = reader.readInt();
		frameRate = reader.readDouble();
	}

	protected ArchiveItem(ArchiveItem other) {
		super(other);
		width = other.width;
		height = other.height;
		frameRate = other.frameRate;
	}

	@Override
	public MediaStream copy() {
		return new ArchiveItem(this);
	}

	@Override
	public void writeState(DataWriter writer) {
		super.writeState(writer);
		writer.writeInt(width).writeInt(height).writeDouble(frameRate);
	}

	@Override
	public int getCodecType() {
		return 118;
	}

	/** Plays the file with its sound and shows its pictures on the player's monitor. */
	@Override
	protected Features createCoder(ExtraData data, String device) {
		AudioPlayback playback = (AudioPlayback) super.createCoder(data, device);
		playback.selectAudioStream(-1);
		playback.video = true;
		data.playerContainer.getMainLayer().showScene(data.getTimeline());
		return playback;
	}
}
