package lib;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import org.bytedeco.ffmpeg.global.avutil;

/**
 * Background worker that decodes one audio stream and reduces it to a LocalWaveform of width
 * columns, then hands it with the target bitmaps to the listener. Channels beyond the buffer count
 * share the tables round robin.
 */
public final class WaveformRenderer implements Runnable {
	/** Samples reduced to one min/max pair before the pairs are spread over the columns. */
	private static final int CHUNK = 256;

	private final Object owner;
	private final String path;
	private final int width;
	private final Listener listener;
	private final int limit;
	private final Object targets;
	private final FfmpegGrabber grabber;
	private int bufferCount = 1;
	private volatile boolean cancelled;

	/**
	 * A limit of 0 or less decodes the whole stream; otherwise at most limit frames. targets is
	 * handed to the listener unchanged.
	 */
	public WaveformRenderer(Object owner, int bufferSize, String path, int width, Listener listener, int limit,
			Object targets) {
		this.owner = owner;
		this.path = path;
		this.width = MathUtil.max(1, width);
		this.listener = listener;
		this.limit = limit;
		this.targets = targets;
		this.grabber = new FfmpegGrabber(path);
		grabber.sampleFormat = avutil.AV_SAMPLE_FMT_FLTP;
	}

	public void setBufferCount(int count) {
		bufferCount = MathUtil.max(1, count);
	}

	public void setStreamIndex(int index) {
		grabber.bitrateOverride = index;
	}

	/** Opens the input, so that a missing file fails before the thread starts. */
	public void prepare() throws FfmpegException {
		grabber.reset();
	}

	public void cancel(boolean interrupt) {
		cancelled = true;
	}

	@Override
	public void run() {
		try {
			float[][] mins = new float[bufferCount][1024], maxs = new float[bufferCount][1024];
			int chunks = 0, filled = 0, frames = 0;
			FrameBuffer frame;
			while (!cancelled && (limit <= 0 || frames++ < limit)
					&& (frame = grabber.configure(true, false, true, false, false)) != null) {
				Buffer[] planes = frame.audio;
				if (planes == null) continue;
				int count = ((FloatBuffer) planes[0]).remaining();
				for (int i = 0; i < count; i++) {
					if (filled == 0) {
						if (chunks == mins[0].length) {
							for (int t = 0; t < bufferCount; t++) {
								mins[t] = java.util.Arrays.copyOf(mins[t], chunks * 2);
								maxs[t] = java.util.Arrays.copyOf(maxs[t], chunks * 2);
							}
						}
						for (int t = 0; t < bufferCount; t++) {
							mins[t][chunks] = Float.MAX_VALUE;
							maxs[t][chunks] = -Float.MAX_VALUE;
						}
						chunks++;
					}
					for (int ch = 0; ch < planes.length; ch++) {
						FloatBuffer plane = (FloatBuffer) planes[ch];
						float v = plane.get(plane.position() + i);
						int t = ch % bufferCount;
						mins[t][chunks - 1] = Math.min(mins[t][chunks - 1], v);
						maxs[t][chunks - 1] = Math.max(maxs[t][chunks - 1], v);
					}
					filled = (filled + 1) % CHUNK;
				}
			}
			if (cancelled) return;
			listener.dispatch(0, reduce(mins, maxs, chunks, width), targets);
		} catch (Exception e) {
			BaseLogger.log((byte) 4, owner, e);
		} finally {
			grabber.release();
		}
	}

	/** Spreads the chunk peaks evenly over the columns. */
	static LocalWaveform reduce(float[][] mins, float[][] maxs, int chunks, int width) {
		short[][][] blocks = new short[mins.length][2][width];
		short[] waveform = new short[mins.length];
		for (int c = 0; c < width && chunks > 0; c++) {
			int from = (int) ((long) c * chunks / width), to = MathUtil.max(from + 1, (int) ((long) (c + 1) * chunks / width));
			for (int t = 0; t < mins.length; t++) {
				float lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE;
				for (int k = from; k < to && k < chunks; k++) {
					lo = Math.min(lo, mins[t][k]);
					hi = Math.max(hi, maxs[t][k]);
				}
				blocks[t][0][c] = toShort(lo);
				blocks[t][1][c] = toShort(hi);
				waveform[t] = (short) MathUtil.max(waveform[t], MathUtil.max(Math.abs(blocks[t][0][c]), blocks[t][1][c]));
			}
		}
		return new LocalWaveform(blocks, waveform);
	}

	private static short toShort(float v) {
		return (short) Math.round(MathUtil.limit(v, -1f, 1f) * Short.MAX_VALUE);
	}
}
