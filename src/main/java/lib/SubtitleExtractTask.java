/*
 * Runs an export job whose EncoderSettings are persisted through writeTo and readFrom; execute
 * then names the output and calls processTracks. processTracks takes one of three paths. A lone
 * track of type 115 becomes a text subtitle file through Remuxer, or else an encoded picture file
 * through writeTempSubtitles. A particular fixed title sends each track through encodeFile.
 * Otherwise every track is passed through or transcoded to a temporary matroska file, and all are
 * merged into one output before the temporary files are deleted. transcode and the per-frame loops
 * read the inherited alive and active flags, which cancel and activate also forward to the
 * remuxer.
 */
package lib;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avformat;
import org.bytedeco.javacpp.IntPointer;

/**
 * Job that extracts or transcodes the selected tracks of taskParams.outputFile into outputPath;
 * progress is kept either in the float field or, while remuxing, in the remuxer.
 */
public class SubtitleExtractTask extends Job2 {

	/**
	 * Assigned by writeTo or readFrom; execute and every processing path read it, so one of these
	 * must run first.
	 */
	protected EncoderSettings taskParams;
	protected String outputPath;
	protected float progress = 0;
	/**
	 * Stays null until a merge starts, which is why getType, activate, deactivate and cancel check
	 * it.
	 */
	protected Remuxer remuxer;

	/* (non-Javadoc)
	 * @see lib.Job2#getType()
	 */
	@Override
	public final int getType() {
		if (remuxer != null) {
			// A remuxer that has not reported progress yet counts as 0, and any computed
			// percentage is capped at 100.
			if (remuxer.progressTime == 0) return 0;
			return MathUtil.min(100, LibUtils.percentOfLong(remuxer.totalDuration, remuxer.progressTime));
		}
		// Truncates the float field toward zero, so 99.9 reports as 99 until execute sets 100.
		return (int) progress;
	}
	/* (non-Javadoc)
	 * @see lib.Job2#getSummary()
	 */
	@Override
	public final String getSummary() {
		return outputPath;
	}
	/* (non-Javadoc)
	 * @see lib.Job2#writeTo(lib.DataWriter, java.lang.Object[])
	 */
	@Override
	public final void writeTo(DataWriter writer, Object... args)
	{
		// Keeps args[0] as this job's settings as well as serialising it, so the writing side
		// holds the same parameters.
		taskParams = (EncoderSettings) args[0];
		taskParams.writeTo(writer);
	}
	/* (non-Javadoc)
	 * @see lib.Job2#readFrom(lib.DataReader)
	 */
	@Override
	public final void readFrom(DataReader reader)
	{ 
		taskParams = new EncoderSettings();
		taskParams.readFrom(reader);
	}
	/* (non-Javadoc)
	 * @see lib.Job2#activate()
	 */
	@Override
	public final void activate()
	{
		super.activate();
		// Activation pauses the remuxer, matching transcode, which sleeps while the job is active;
		// deactivate unpauses it.
		if (remuxer != null) remuxer.paused = true;
	}
	/* (non-Javadoc)
	 * @see lib.Job2#deactivate()
	 */
	@Override
	public final void deactivate()
	{
		super.deactivate();
		if (remuxer != null) remuxer.paused = false;
	}
	/* (non-Javadoc)
	 * @see lib.Job2#cancel()
	 */
	@Override
	public final void cancel() {
		super.cancel();
		if (remuxer != null) remuxer.running = false;
	}
	public static final SizedDescriptor buildOutput(EncoderSettings settings, String path, String container, boolean hasVideo, boolean hasAudio)
	{
		SizedDescriptor output = new SizedDescriptor(path, settings.index, settings.trackIndex, settings.sampleRate);
		output.container = container;
		if (hasVideo) {
			output.videoEncoder = settings.language;
			output.format = Double.toString(settings.duration);
			output.title = settings.title;
			output.pixelFormat = settings.startTime;
			int flags = settings.flags;
			String videoParam = settings.codec;
			output.flags = flags;
			output.videoParam = videoParam;
			output.videoBitRate = settings.bitRate;
		}
		else {
			output.index = 0;
		}
		if (hasAudio) {
			output.audioEncoder = settings.format;
			output.position = settings.count;
			output.endTime = settings.endTime;
			output.sampleRate = settings.frameCount;
			int bitRate = settings.position;
			String audioParam = settings.filePath;
			output.bitRate = bitRate;
			output.audioParam = audioParam;
		}
		else {
			output.codec = 0;
		}
		if ("mkv".equals(output.container)) {
			output.container = "matroska";
		}
		if (hasVideo) {
			// Encoders whose name ends in "_videotoolbox" get allow_sw=1.
			if (output.videoEncoder.endsWith("_videotoolbox")) {
				output.addVideoOption("allow_sw", "1");
			}
			switch (avcodec.avcodec_find_encoder_by_name(output.videoEncoder).id()) {
			// Keeps alpha_mode and pixel format in agreement: an alpha_mode of "1" forces pixel
			// format 33, and pixel format 33 sets alpha_mode to "1".
			case 167:
				output.addVideoOption("row-mt", "1");
				if ("1".equals(output.videoOptionMap.get("alpha_mode"))) {
					output.pixelFormat = 33;
					break;
				}
				if (output.pixelFormat == 33) {
					output.videoOptionMap.put("alpha_mode", "1");
				}
				break;
			case 173:
				if (output.videoEncoder.equals("hevc_nvenc")) {
					output.addVideoOption("b_ref_mode", "0");
				}
				break;
			case 225:
				if (!output.videoEncoder.equals("libsvtav1")) {
					output.addVideoOption("row-mt", "1");
				}
				break;
			default:
				break;
			}
		}
		// pick the encoder's exact sample rate, else the nearest one above, else the one kept from below
		IntPointer rates;
		// The supported list ends at 0. With rates 44100 and 48000, a wanted 47000 picks 48000,
		// and a wanted 96000 finds nothing above and falls back to 48000. An empty list yields 0.
		if (hasAudio && (rates = avcodec.avcodec_find_encoder_by_name(output.audioEncoder).supported_samplerates()) != null) {
			int best = Integer.MAX_VALUE;
			int below = 0;
			int wanted = output.sampleRate;
			int rate;
			for (int k = 0; (rate = rates.get(k)) != 0; k++) {
				if (rate == wanted) {
					best = rate;
					break;
				}
				if (rate < wanted) {
					below = MathUtil.max(below, rate);
				}
				else if (rate < best) {
					best = rate;
				}
			}
			if (best == Integer.MAX_VALUE) {
				best = below;
			}
			output.sampleRate = best;
		}
		// Configured global and audio entries are put after the encoder options above, so they
		// replace any earlier value for the same key.
		JsonObject globalConfig = (JsonObject) JsonConfigLoader.lookupWithClass(JsonConfigLoader.class, "app", "ffe_option_global", JsonObject.class, null, false);
		if (globalConfig != null) {
			for (String key : (Iterable<String>) globalConfig.asIterable()) {
				String value = globalConfig.getString(key, "");
				output.globalOptions.put(key, value);
			}
		}
		JsonObject videoConfig = (JsonObject) JsonConfigLoader.lookupWithClass(JsonConfigLoader.class, "app", "ffe_option_video", JsonObject.class, null, false);
		if (videoConfig != null) {
			for (String key : (Iterable<String>) videoConfig.asIterable()) {
				output.addVideoOption(key, videoConfig.getString(key, ""));
			}
		}
		JsonObject audioConfig = (JsonObject) JsonConfigLoader.lookupWithClass(JsonConfigLoader.class, "app", "ffe_option_audio", JsonObject.class, null, false);
		if (audioConfig != null) {
			for (String key : (Iterable<String>) audioConfig.asIterable()) {
				String value = audioConfig.getString(key, "");
				output.audioOptions.put(key, value);
			}
		}
		return output;
	}
	protected static final double encodeFile(String source, String codecName, int streamIndex, long start, long duration, String target, boolean finish, int encoderType, Progress tracker, SubtitleExtractTask task) throws FileNotFoundException {
		// Sources the lossless indexed codec accepts are exported as a page range: a negative
		// start means the first page and a negative duration means the last. Both values are used
		// as seek offsets, and the method returns the reader's scale. Any other source is decoded
		// frame by frame and re-encoded, returning the frame rate, or -1 if cancelled.
		if (LosslessRgbIndexedCodec.isSupportedFormat(source)) {
			CompressedArchiveReader reader = new CompressedArchiveReader(source);
			try {
				int first;
				if (start < 0) {
					first = 0;
				}
				else {
					reader.seekToOffset(start);
					first = reader.position;
				}
				int last;
				if (duration < 0) {
					last = reader.getPageCount() - 1;
				}
				else {
					reader.seekToOffset(duration);
					last = reader.position;
				}
				reader.exportRange(first, last, null, target, finish);
			}
			finally {
				reader.close();
			}
			return reader.scale;
		}
		FrameReader input = new FrameReader(source, true, codecName, false, null);
		input.setStride(streamIndex);
		input.prepare();
		// Progress spans duration when one is given, otherwise the whole stream in milliseconds,
		// minus the start offset.
		if (duration > 0) {
			tracker.elapsed = duration;
		}
		else {
			tracker.elapsed = input.readTimestamp(1000);
		}
		if (start > 0) {
			input.seekMillis(start);
			tracker.elapsed -= start;
		}
		FileOutputStream stream = new FileOutputStream(target);
		// Buffers one frame at 3 bytes per pixel, capped at 1 MiB: 320x240 gives 230400 bytes,
		// while 1920x1080 would need 6220800 and is capped at 1048576.
		BufferedOutputStream buffered = new BufferedOutputStream(stream, MathUtil.min(input.getWidth() * input.getHeight() * 3, 1048576));
		int pixelFormat = input.input.mapIndex(input.getCurrentFrame());
		// Alpha is on for pixel format 33 or any format MathUtil.inRange places in 78 to 97.
		// Format 0 uses alpha only when the stream's alpha_mode is "1", and every other format
		// goes without.
		boolean alpha = pixelFormat != 33 && !MathUtil.inRange(pixelFormat, 78, 97) ? pixelFormat == 0 ? "1".equals(input.input.lookupName(input.getCurrentFrame(), "alpha_mode")) : false : true;
		BaseEncoder encoder;
		try {
			encoder = CodecSupport.createEncoder(false, alpha, buffered, input.getWidth(), input.getHeight(), (float) input.getFrameRate(), encoderType);
		}
		catch (Throwable thrown) {
			// When the encoder cannot be built, the input is stopped and the file stream closed
			// before rethrowing, since the finally block below is not reached yet.
			input.stop(false);
			try {
				stream.close();
			}
			catch (IOException ignored) {
			}
			throw rethrow(thrown);
		}
		try {
			// Reserves one slot per expected frame plus one: 10000 ms at 25 fps gives 251.
			encoder.ensureCapacity((int) (input.readTimestamp(1000) * input.getFrameRate() / 1000.0 + 1));
			int width = input.getWidth();
			int[] pixels = new int[width * input.getHeight()];
			for (;;) {
				if (!task.alive) {
					// Cancelling returns -1 without finish, though the finally block still stops
					// the input and closes the encoder.
					return -1;
				}
				FrameBuffer frame;
				if ((frame = input.readFrame(false, true, true, false)) == null) {
					break;
				}
				FrameCopy.copyRegion(frame, 0, 0, frame.width, frame.height, pixels, width, width);
				long time = frame.timestamp / 1000L;
				// Frames past duration end the loop, and each timestamp is shifted by start so the
				// output begins at zero.
				if (duration > 0L && time > duration) break;
				time -= start;
				encoder.encode(time, pixels);
				task.progress = tracker.progressPercent(time);
			}
			if (finish) encoder.finish();
			return input.getFrameRate();
		}
		finally {
			input.stop(false);
			encoder.close();
		}
	}
	public static String createTempPath(File file)
	{
		String parent = file.getParent();
		// Places the temporary file beside the original, named as the original plus a hex nanoTime
		// and ".temp", so repeated calls get distinct names.
		String name = file.getName() + Long.toHexString(System.nanoTime()) + ".temp";
		String[] paths = { parent, name };
		return PathUtils.join(File.separatorChar, paths);
	}
	protected final String transcode(String source, String codecName, int streamIndex, int type, long sampleRate, long channelCount, String target, String container, Progress tracker) throws InterruptedException {
		boolean video = type == 118;
		boolean audio = type == 97;
		// Exactly one of video (118) or audio (97) must hold, so any other type throws.
		if (video == audio) throw new IllegalArgumentException(String.valueOf(type));
		FrameReader input = new FrameReader(source, video, video ? codecName : null, audio, audio ? codecName : null, (byte) 0);
		if (video) {
			input.setStride(streamIndex);
		}
		if (audio) {
			input.setPosition(streamIndex);
		}
		input.prepare();
		// The sampleRate argument acts as a start position and channelCount as an end limit, both
		// in frame-timestamp units; non-positive values mean start of stream and whole length.
		if (channelCount > 0) {
			tracker.elapsed = channelCount;
		}
		else {
			tracker.elapsed = input.readTimestamp(1000000L);
		}
		if (sampleRate > 0) {
			input.seekTo(sampleRate);
		}
		// Video frames go to the current frame's stream index, while audio passes -1.
		int outputStream = video ? input.getCurrentFrame() : -1;
		SizedDescriptor output = buildOutput(taskParams, target, container, video, audio);
		output.begin();
		try {
			while (alive) {
				FrameBuffer frame = input.readFrame(audio, video, true, false);
				if (frame == null) break;
				if (channelCount > 0L && frame.timestamp > channelCount) {
					break;
				}
				long timestamp = frame.timestamp;
				if (sampleRate > 0) timestamp -= sampleRate;
				output.setTimestamp(timestamp);
				output.writeFrame(frame, outputStream);
				progress = tracker.progressPercent(frame.timestamp);
				// Waits in 100 ms steps while the job is active, and stops waiting as soon as it
				// is cancelled.
				while (super.active && alive) {
					Thread.sleep(100);
				}
			}
		}
		finally {
			output.close();
			input.stop(false);
		}
		return target;
	}
	private static String writeTempSubtitles(String source, String path, int streamIndex, SubtitleExtractTask task) {
		try {
			// Decodes each subtitle frame into a full-size pixel buffer and encodes it at its
			// millisecond timestamp.
			FrameReader input = new FrameReader(source, true, null, true, null, (byte) 0);
			input.setFrameRate(streamIndex);
			input.prepare();
			int width = input.input.getMinSize();
			int height = input.input.getPadding();
			// A non-positive subtitle size falls back to the video's width or height.
			if (width <= 0) width = input.getWidth();
			if (height <= 0) height = input.getHeight();
			// Keeps the path up to its extension and appends a fixed suffix, so the temporary
			// output sits next to outputPath.
			String target = path.substring(0, path.length() - PathUtils.getExtension(path).length()) + "v2pLFNA";
			try {
				try (BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(target))) {
					BaseEncoder encoder = new FilteredEncoder(stream, width, height, (float) input.getFrameRate(), 3);
					Progress tracker = new Progress(1);
					tracker.elapsed = input.readTimestamp(1000000L);
					int[] pixels = new int[width * height];
					while (task.alive) {
						FrameBuffer frame = input.readFrame(false, true, false, true);
						if (frame == null) break;
						if (frame.subtitle != null) {
							// A subtitle at position 0 is encoded as an all-zero frame instead of
							// being decoded.
							if (input.input.getPosition() == 0) {
								Arrays.fill(pixels, 0);
								encoder.encode(frame.timestamp / 1000L, pixels);
							}
							else {
								IntRect region = input.input.createReader();
								input.input.decodeInts(frame.subtitle, frame.extra, pixels, width, region.x, region.getY());
								encoder.encode(frame.timestamp / 1000L, pixels);
							}
						}
						task.progress = tracker.progressPercent(frame.timestamp);
					}
					encoder.close();
				}
			}
			finally {
				input.stop(false);
			}
			return target;
		}
		catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}
	protected void processTracks()
	{
		try {
			// Only a lone track of type 115 takes this path. The demuxer is opened just to read
			// the codec id and is closed in finally even if the read fails.
			if (taskParams.header.size() == 1 && (Integer) ((Triple) taskParams.header.get(0)).second == 115) {
				String source = taskParams.outputFile.getAbsolutePath();
				int streamIndex = (Integer) ((Triple) taskParams.header.get(0)).first;
				MediaDemuxer demuxer = new MediaDemuxer();
				demuxer.open(source);
				int codecId;
				try {
					codecId = demuxer.getCodecId(streamIndex);
				} finally {
					avformat.avformat_close_input(demuxer.formatContext);
				}
				String target;
				// Known text codec ids choose an ass, srt or vtt extension; any other id renders
				// pictures through writeTempSubtitles and returns early.
				switch (codecId) {
				case 94212:
				case 94230:
					target = outputPath.substring(0, outputPath.length() - PathUtils.getExtension(outputPath).length()) + "ass";
					break;
				case 94216:
				case 94225:
					target = outputPath.substring(0, outputPath.length() - PathUtils.getExtension(outputPath).length()) + "srt";
					break;
				case 94226:
					target = outputPath.substring(0, outputPath.length() - PathUtils.getExtension(outputPath).length()) + "vtt";
					break;
				default:
					target = writeTempSubtitles(source, outputPath, streamIndex, this);
					outputPath = target;
					return;
				}
				remuxer = new Remuxer();
				{
					// Copies the single stream with its flag false into a file whose format is the
					// target's extension; a negative result fails with the remuxer's last message.
					int result = remuxer.mergeFiles(new String[] { source }, new int[] { streamIndex }, new boolean[1], target, PathUtils.getExtension(target), null);
					if (result < 0) {
						throw new IOException(result + "/" + remuxer.lastResult);
					}
				}
				{
					String text = PatternFilter.readTextFile(target, "UTF-8");
					// Removes NUL characters from the extracted text before writing it back as
					// UTF-8.
					text = text.replace("\0", "");
					PatternFilter.writeText(new File(target), text, "UTF-8");
				}
				outputPath = target;
				return;
			}
			else if ("v2pLFN".equals(taskParams.title)) {
				// One track encodes straight to outputPath. Several tracks encode from last to
				// first into names carrying their index, so outputPath ends as track 0's name.
				if (taskParams.header.size() == 1) {
					encodeFile(taskParams.outputFile.getAbsolutePath(), (String) ((Triple) taskParams.header.get(0)).third, (Integer) ((Triple) taskParams.header.get(0)).first,
						0, -1, outputPath, false, taskParams.channels, new Progress(1), this);
				}
				else {
					int j = taskParams.header.size();
					while (--j >= 0) {
						outputPath = ExportHelper.buildOutputName(taskParams.tempFile, taskParams.title, String.valueOf(j));
						encodeFile(taskParams.outputFile.getAbsolutePath(), (String) ((Triple) taskParams.header.get(j)).third, (Integer) ((Triple) taskParams.header.get(j)).first,
							0, -1, outputPath, false, taskParams.channels, new Progress(1), this);
					}
				}

			}
			else {
				Progress tracker = new Progress(taskParams.header.size());
				String source = taskParams.outputFile.getAbsolutePath();
				ObjectList strings = new ObjectList();
				IntList ints = new IntList();
				int count = taskParams.header.size();
				for (int j = 0; j < count; j++) {
					Triple triple = (Triple) taskParams.header.get(j);
					switch ((Integer) triple.second) {
					case 97:
					case 118:
						// A video track with channels at Integer.MIN_VALUE, or an audio track with
						// endTime there, is copied by its original index. Otherwise it is
						// transcoded to a temporary matroska file whose only stream is index 0.
						if ((Integer) triple.second == 118 && taskParams.channels == Integer.MIN_VALUE || 
							(Integer) triple.second == 97 && taskParams.endTime == Integer.MIN_VALUE) {
							strings.add(source);
							ints.add((Integer) triple.first);
						}
						else {
							strings.add(transcode(source, (String) triple.third, (Integer) triple.first, (Integer) triple.second,
								-1, -1, createTempPath(taskParams.tempFile), "matroska", tracker));
							ints.add(0);
						}
						break;
					case 115:
						// Type 115 tracks are always passed through by index, and any other type
						// is left out of the merge.
						strings.add(source);
						ints.add((Integer) triple.first);
						break;
					default:
						break;
					}
					// The tracker is reset after each track so the next one reports its own
					// progress.
					tracker.reset();
				}
				// The merge is skipped after cancellation, but the temporary files below are still
				// deleted.
				if (alive) {
					ints.copy2();
					String[] paths = (String[]) strings.toArray(new String[strings.size()]);
					int[] streams = ints.data;
					String target = outputPath;
					// A first input in the lossless indexed format is copied as is; the target
					// must be in the same format and only one input is allowed.
					if (LosslessRgbIndexedCodec.isSupportedFormat(paths[0])) {
						if (!LosslessRgbIndexedCodec.isSupportedFormat(target)) {
							throw new IllegalArgumentException(target);
						}
						if (paths.length > 1) {
							throw new UnsupportedOperationException(paths[1]);
						}
						PatternFilter.copyFile(new File(paths[0]), new File(target));
					}
					else {
						remuxer = new Remuxer();
						boolean[] flags = new boolean[streams.length];
						// Unlike single-subtitle extraction, every stream passed to this merge has
						// its flag set to true.
						Arrays.fill(flags, true);
						{
							int result;
							{
								result = remuxer.mergeFiles(paths, streams, flags, target, taskParams.title, null);
								if (result < 0) {
									throw new UnsupportedOperationException(Integer.toString(result) + "/" + remuxer.lastResult);
								}
							}
						}
					}
				}
				// only delete temporary outputs; the source path is the identical string instance
				int k = strings.size();
				while (--k >= 0) {
					if (source != strings.get(k))
						new File((String) strings.get(k)).delete();
				}
			}
		}
		catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}
	/* (non-Javadoc)
	 * @see lib.Job2#execute(lib.CodecOptions)
	 */
	@Override
	public final boolean execute(LocalizedResources options) {
		// Builds the default name with no index; processTracks may replace outputPath, and
		// progress is forced to 100 only after it returns.
		outputPath = ExportHelper.buildOutputName(taskParams.tempFile, taskParams.title, null);
		processTracks();
		progress = 100.0f;
		return true;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
