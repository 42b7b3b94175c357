package lib;

import java.io.File;

/**
 * The subtitle stream of a media file on the timeline (type 115 's').
 */
public class SubtitleItem extends MediaStream {
	public SubtitleItem(int streamIndex, int disposition, String languageCode, String title, long offset, File file,
			int start, int count, ObjectList labels) {
		super(streamIndex, disposition, languageCode, title, offset, file, start, count, labels, 0, 0, offset);
	}

	protected SubtitleItem(DataReader reader, Graph timeline, String name, File file) {
		super(reader, timeline, name, file);
	}

	protected SubtitleItem(SubtitleItem other) {
		super(other);
	}

	@Override
	public MediaStream copy() {
		return new SubtitleItem(this);
	}

	@Override
	public int getCodecType() {
		return 115;
	}
}
