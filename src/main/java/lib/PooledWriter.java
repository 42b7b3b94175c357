/*
 * Queues float samples per channel in growable rings that a shared AudioMixThread drains through
 * fill. Every writer built with the public constructor joins one static loop, which is started on
 * first use and stopped by releaseShared. write appends to the rings and fill takes from their
 * front, both holding the lock on the rings array. The byte path inherited from BlockWriter is
 * inert here: writeBytes, setVolume and start do nothing.
 */
package lib;

public class PooledWriter extends BlockWriter {
	private static AudioMixThread sharedLoop;
	private long written = 0L;
	private final FloatBuffer2[] rings;
	float gain;
	private final AudioMixThread owner;
	private final int capacity;
	
	public static void releaseShared() {
		if (sharedLoop == null) return;
		sharedLoop.stop(true);
		sharedLoop = null;
	}
	private PooledWriter(AudioMixThread loop, AudioFormat outFmt) {
		super(outFmt);
		// The target must match the engine, e.g. 16 bits needs an engine bytesPerSample of 2.
		if (outFmt.bitDepth != loop.engine.bytesPerSample << 3) throw new IllegalArgumentException(String.valueOf(outFmt.bitDepth));
		if (outFmt.sampleRate != loop.engine.sampleRate) throw new IllegalArgumentException(String.valueOf(outFmt.sampleRate));
		this.owner = loop;
		this.gain = 1.0F;
		// sampleRate * 1000 / 1000 is just sampleRate, so the capacity is at least one second of
		// samples, or twice halfWindow if that is larger.
		this.capacity = MathUtil.max(loop.halfWindow << 1, outFmt.sampleRate * 1000 / 1000);
		this.rings = new FloatBuffer2[outFmt.channels];
		for (int i = rings.length; --i >= 0;) rings[i] = new FloatBuffer2(capacity);
		synchronized (loop.buffers) {
			loop.buffers.add(this);
		}
	}
	private static AudioMixThread sharedLoopFor(Descriptor src, AudioFormat outFmt) {
		if (sharedLoop == null) {
			sharedLoop = new AudioMixThread(src, outFmt);
			sharedLoop.start(9, true);
		}
		return sharedLoop;
	}
	public PooledWriter(Descriptor src, AudioFormat sourceFmt, AudioFormat targetFmt) {
		// The source format matters only when no loop exists yet. Later calls reuse the running
		// loop, and the private constructor then rejects a target that does not match it.
		this(sharedLoopFor(src, sourceFmt), targetFmt);
	}

	public final void shutdown() {
		synchronized (owner.buffers) {
			owner.buffers.removeElement(this);
		}
	}
	/**
	 * Moves up to {@code len} buffered samples per channel into {@code pcm}.
	 * @param pcm destination array
	 * @param len maximum number of samples per channel
	 * @return number of samples per channel
	 */
	final int fill(float[][] pcm, int len) {
		synchronized (rings) {
			// Channel 0's fill level bounds the count for every channel.
			len = MathUtil.min(rings[0].position, len);
			for (int i = pcm.length; --i >= 0;) {
				pcm[i] = new float[len];
				FloatBuffer2 q = rings[i];
				// Leftover samples are moved to the front. limit holds the free slots, so it grows
				// by the amount removed.
				if (pcm[i].length < q.position) {
					System.arraycopy(q.data, 0, pcm[i], 0, pcm[i].length);
					if (pcm[i].length != 0) {
						System.arraycopy(q.data, pcm[i].length, q.data, 0, q.position - pcm[i].length);
						q.position -= pcm[i].length;
						q.limit += pcm[i].length;
					}
				} else {
					System.arraycopy(q.data, 0, pcm[i], 0, q.position);
					q.reset();
				}
			}
		}
		return len;
	}
	public final void clear() {
		super.clear();
		synchronized (rings) {
			for (int i = rings.length; --i >= 0;) rings[i].reset();
		}
	}
	/**
	 * direct source buffer-to-buffer transfer for a sample sequence
	 */
	public final void write(float[][] samples, int count, int off, int length) {
		FloatBuffer2 ring;
		synchronized (rings) {
			for (int i = count; --i >= 0;) {
				final float[] sequence = samples[i];
				final FloatBuffer2 r0 = rings[i];
				ring = r0;
				final int srcOff = off, needed = length;
				// A ring grows when its free space is not larger than the request; the new length
				// is the old length plus max(needed, capacity).
				if (r0.limit <= needed) {
					float[] old = r0.data;
					int used = old.length;
					r0.data = new float[used + MathUtil.max(needed, r0.capacity)];
					System.arraycopy(old, 0, r0.data, 0, r0.position);
					r0.limit = r0.data.length - r0.position;
				}
				r0.limit -= needed;
				System.arraycopy(sequence, srcOff, ring.data, ring.position, length);
				r0.position += length;
			}
			// Once channel 0 holds more than the capacity, every ring's contents are discarded and
			// the event is logged.
			if (this.rings[0].position > this.capacity) {
				for (int i = this.rings.length; --i >= 0;) this.rings[i].reset();
				BaseLogger.log((byte) 6 , PooledWriter.class.getName(), capacity);
			}
		}
		written += length;
	}
	
	public final void write(float[][] src) {
		super.write(src);
	}
	public final boolean needsPacing() {
		return false;
	}
	public final void setListener(Listener l) {
		AudioMixThread.attachListener(this, l);
	}

	public final void setVolume(float volume) {
		// ignored
	}
	public final void writeBytes(byte[] buffer, int length) {
		// ignored
	}
	public final void start() {
		// ignored
	}
	public final void drain() {
		// With no shared loop running, nothing will drain the rings, so drain returns at once.
		if (sharedLoop == null) return;
		synchronized (rings) {
			for (int i = rings.length; --i >= 0;) {
				if (rings[i].position > 0) {
					// wait releases the rings lock so fill can run; i++ makes the loop recheck the
					// same channel.
					try { rings.wait(2L); } catch (InterruptedException e) { throw sneakyThrow(e); } // recheck this channel after waiting
					i++;
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
