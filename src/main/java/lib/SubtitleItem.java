package lib;

import java.io.File;

import org.bytedeco.ffmpeg.avcodec.AVCodecDescriptor;
import org.bytedeco.ffmpeg.global.avcodec;

/**
 * The subtitle stream of a media file on the timeline (type 115 's').
 */
public class SubtitleItem extends MediaStream {
	public SubtitleItem(int streamIndex, int codecId, String languageCode, String title, long offset, File file,
			int start, int count, ObjectList labels) {
		super(streamIndex, codecId, languageCode, title, offset, file, start, count, labels, 0, 0, offset);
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

	/**
	 * The kind of subtitles the codec held in disposition makes, as FFmpeg's AVSubtitleType: 1
	 * bitmap, 2 plain text, 3 ASS, 0 unknown.
	 */
	public int getColorType() {
		AVCodecDescriptor codec = avcodec.avcodec_descriptor_get(disposition);
		if (codec == null) return 0;
		if ((codec.props() & avcodec.AV_CODEC_PROP_BITMAP_SUB) != 0) return 1;
		if (disposition == avcodec.AV_CODEC_ID_ASS || disposition == avcodec.AV_CODEC_ID_SSA) return 3;
		return (codec.props() & avcodec.AV_CODEC_PROP_TEXT_SUB) != 0 ? 2 : 0;
	}

	@Override
	public int getCodecType() {
		return 115;
	}
}
