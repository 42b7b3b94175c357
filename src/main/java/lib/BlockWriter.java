package lib;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.Arrays;

public abstract class BlockWriter {
	/**
	 * Shared by every writer; entries must implement Provider, since collectAll and readNext cast
	 * them.
	 */
	private static ObjectList regset = new ObjectList();
	
	public final int sampleRate, bytesPerSample;
	private final byte[] buffer;
	private final int channelCount;
	private final long maxSample;
	private boolean enabled = true;
	private Listener listener;
	
	public static void register(Tracked p) {
		if (!p.isReady() || regset.contains(p)) return;
		regset.append(p);
	}
	public static QueueList collectAll() {
		QueueList all = new QueueList();
		for (int i = regset.size; --i >= 0;) all.addAll(((Provider) regset.get(i)).getCandidates());
		return all;
	}
	/**
	 * Returns the first non-zero answer of the registered providers for a descriptor.
	 */
	public static byte readNext(Descriptor src, int sampleBytes) {
		// Searched from the last registered provider back, so later registrations answer first.
		for (int i = regset.size; --i >= 0;) {
			byte b;
			if ((b = ((Provider) regset.get(i)).readByte(src, sampleBytes)) != 0) return b;
		}
		return (byte) 0;
	}
	/**
	 * Resolve a descriptor by name from a list.
	 */
	public static Descriptor lookup(Iterable entries, String name, int maxResults) {
		return (Descriptor) LibUtils2.findByName(entries, name, maxResults);
	}
	/**
	 * Open a stream, halving the bit depth until the owner accepts it.
	 * @param dst target entry descriptor
	 * @param fmt target format
	 */
	public static PacedWriter openStream(Descriptor dst, AudioFormat fmt, boolean limitSampleRate, double timescale, int seekMs) {
		// Probes mono at the requested depth and halves it while refused, for example 32, 16, then
		// 8. Depth 8 is opened even if refused, and the real channel count is restored before
		// opening.
		AudioFormat probe = new AudioFormat(fmt.sampleRate, fmt.bitDepth, 1);
		while (probe.bitDepth > 8 && dst.owner.probeBits(dst, probe) != (byte) 1) probe.bitDepth /= 2;
		probe.channels = fmt.channels;
		return dst.owner.open(dst, probe, limitSampleRate, timescale, seekMs);
	}
	/**
	 * Drain floatbuffer channels to flat arrays.
	 * @param channels number of channels
	 * @param buffers channel buffers
	 * @param dst destination pcm array
	 * @param len maximum number of samples
	 */
	public static int readBuffers(int channels, Buffer[] buffers, float[][] dst, int len) {
		while (--channels >= 0) ((FloatBuffer) buffers[channels]).get(dst[channels], 0, len);
		// Each channel takes exactly len floats; FloatBuffer.get throws BufferUnderflowException
		// if fewer remain.
		return len;
	}
	
	public BlockWriter(AudioFormat target) {
		this.bytesPerSample = target.bitDepth / 8;
		// Holds a single frame, for example 4 bytes for 16-bit stereo.
		this.buffer = new byte[this.bytesPerSample * target.channels];
		if (target.bitDepth < 8 || target.bitDepth > 64 || target.bitDepth % 8 != 0) throw new IllegalArgumentException(String.valueOf(target.bitDepth));
		this.sampleRate = target.sampleRate;
		// Largest signed sample value, for example 32767 for 16 bits.
		this.maxSample = (1L << (target.bitDepth - 1L)) - 1L;
		this.channelCount = target.channels;
	}
	/** @return  the length of the sample buffer as number of frames */
	public final int frameCount() {
		// The buffer holds one frame, so this equals the channel count.
		return (int) (buffer.length / bytesPerSample);
	}
	public boolean needsPacing() {
		return true;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public abstract void setVolume(float volume);
	protected abstract void writeBytes(byte[] bytes, int length);
	protected void writeBlock(byte[] sData, int sLen, Listener listener, int channels, float[][] samples, int offs) {
		writeBytes(sData, sLen);
		if (listener != null) listener.dispatch(channels, samples, offs);
	}
	public abstract void start();
	public abstract void drain();
	public void clear() {
		Arrays.fill(buffer, (byte) 0);
	}
	public void onPause() {}
	public void onResume() {}
	public abstract void shutdown();
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	/**
	 * @param offset fill offset in buffer bytes
	 */
	private static void writeSample(long maxSample, float[][] samples, int channel, int index, int bytesPerSample, byte[] buf, int offset) {
		// Clamped to [-1, 1], scaled and truncated, so 0.5 at 16 bits gives 16383.
		ByteCodec.writeBytes((long) (maxSample * MathUtil.limit(samples[channel][index], -1.0F, 1.0F)), bytesPerSample, buf, offset);
	}
	public void write(float[][] samples, int count, int off, int length) {
		if (!isEnabled()) {
			if (needsPacing()) {
				// Sleeps as long as the samples would play, for example 100 ms for 4800 samples at
				// 48000 Hz.
				try { Thread.sleep((int) (length / ((double) (sampleRate / 1000.0)))); } catch (InterruptedException e) { throw sneakyThrow(e); }
			}
			return;
		}
		// The bo check drops channels that do not fit in the frame.
		if (channelCount < count) {
			int i = off, i0 = off + length, bo, b1 = buffer.length;
			for (; i < i0; i++) { 
				bo = 0;
				for (int j = 0; j < count && bo < b1; j++, bo += bytesPerSample) {
					writeSample(maxSample, samples, j, i, bytesPerSample, buffer, bo);
				}
				writeBlock(buffer, b1, listener, count, samples, i);
			}
			return;
		}
		// With fewer channels than the frame holds, the remaining bytes keep earlier contents;
		// every writeBlock call passes one whole frame.
		int i = off, i0 = off + length, bo, b1 = buffer.length;
		for (; i < i0; i++) {
			bo = 0;
			for (int j = 0; j < count; j++, bo += bytesPerSample) writeSample(maxSample, samples, j, i, bytesPerSample, buffer, bo);
			writeBlock(buffer, b1, listener, count, samples, i);
		}
	}
	/**
	 * Writes all samples of the given channels.
	 * @param samples samples per channel
	 */
	public void write(float[][] samples) {
		// The length comes from channel 0, so every channel must be at least that long.
		write(samples, samples.length, 0, samples[0].length);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
