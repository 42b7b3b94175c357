package lib;

import java.nio.FloatBuffer;

import org.bytedeco.ffmpeg.global.avutil;

/**
 * Plays one audio stream of a timeline item on an output device from its own thread. Decoded
 * samples also go to sink, when one is set, as planar floats with their time. With video set, the
 * pictures of the file are shown on the monitor (a ContainerNode) in time, from the first one on.
 * The slider follows the pictures, or the sound without them.
 */
public final class AudioPlayback extends Features implements Runnable {
	/** Receives (sample format, channel buffers, time) for every decoded frame. */
	public Listener sink;
	/** Whether the pictures are shown on the monitor. */
	public boolean video;

	private final Object monitor, slider, transport;
	private final Descriptor output;
	private final String device, language;
	private final FfmpegGrabber grabber;
	private BlockWriter writer;
	private Thread thread;
	private float speed = 1f;
	private BitmapFactory picture;
	private long startNanos = -1, startMicros;
	private volatile long position, frameMicros;
	private volatile boolean playing, released;

	/**
	 * device names the output to use; null keeps output. The speed scales the output rate.
	 */
	public AudioPlayback(Object monitor, Object slider, Object transport, Descriptor output, String device,
			String path, String language) {
		this.monitor = monitor;
		this.slider = slider;
		this.transport = transport;
		this.output = output;
		this.device = device;
		this.language = language;
		grabber = new FfmpegGrabber(path);
		grabber.sampleFormat = avutil.AV_SAMPLE_FMT_FLTP;
	}

	public void selectAudioStream(int index) {
		grabber.bitrateOverride = index;
	}

	/** Opens input and output and starts the paused playback thread. */
	@Override
	public void prepare() {
		if (thread != null) return;
		try {
			grabber.reset();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		openWriter();
		if (video) {
			showNext();
			grabber.seek(0L);
		}
		thread = new Thread(this, getClass().getSimpleName());
		thread.setDaemon(true);
		thread.start();
	}

	/** Opens the output at the sample rate times the speed; a file without sound gets none. */
	private void openWriter() {
		int channels = Long.bitCount(grabber.channelLayout());
		if (channels == 0) return;
		Descriptor target = device == null ? output : BlockWriter.lookup(BlockWriter.collectAll().asIterable(), device, 4);
		writer = Features.createWriter(new AudioFormat((int) (grabber.sampleRate() * speed), 16, channels), target,
				1000.0, 100);
		writer.start();
	}

	@Override
	public void run() {
		float[][] samples = new float[0][];
		while (!released) {
			synchronized (this) {
				while (!playing && !released) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			FrameBuffer frame;
			synchronized (grabber) {
				if (released || (frame = grabber.configure(true, video, true, false, false)) == null) {
					// At the end the play button shows the stop, without an event, so one Play plays on.
					if (!released) ((FileToggleButton) transport).setSelected(false);
					playing = false;
					continue;
				}
				// With video, a step goes on from the picture shown, not from the sound read after it.
				if (frame.video != null || !video) position = frame.timestamp;
				if (frame.video != null) show(frame);
				else if (!video) ((PercentBar) slider).setValue(position / 1000L, 0, true, true);
			}
			if (frame.video != null) {
				keepTime(frame.timestamp, 0);
				continue;
			}
			if (frame.audio == null || writer == null) continue;
			int count = frame.audio[0].remaining();
			frameMicros = count * 1000000L / MathUtil.max(1, frame.sampleRate);
			if (samples.length != frame.audio.length || samples[0].length < count) {
				samples = new float[frame.audio.length][count];
			}
			for (int ch = 0; ch < frame.audio.length; ch++) {
				((FloatBuffer) frame.audio[ch].duplicate()).get(samples[ch], 0, count);
			}
			synchronized (this) {
				writer.write(samples, samples.length, 0, count);
			}
			if (sink != null) sink.dispatch(avutil.AV_SAMPLE_FMT_FLTP, frame.audio, frame.timestamp);
			// A writer that does not hold its caller back is handed the sound in time, a device's queue its
			// line's 100 ms ahead (handed just in time, the line ran dry and played on with gaps).
			if (!writer.needsPacing()) keepTime(frame.timestamp, writer instanceof ThreadedWriter ? 100 : 0);
		}
	}

	/** Shows the picture of a video frame and puts the slider at its time. */
	private void show(FrameBuffer frame) {
		if (picture == null) picture = BitmapFactory.create(frame.width, frame.height, 0, true);
		FrameCopy.extractFrame(frame, picture, null);
		ContainerNode view = (ContainerNode) monitor;
		view.link(picture, false);
		view.relayout(view, null);
		((PercentBar) slider).setValue(frame.timestamp / 1000L, 0, true, true);
	}

	/** Reads on to the next picture and shows it; at the end nothing changes. */
	private void showNext() {
		synchronized (grabber) {
			for (FrameBuffer frame; (frame = grabber.configure(false, true, true, false, false)) != null;) {
				if (frame.video == null) continue;
				position = frame.timestamp;
				show(frame);
				return;
			}
		}
	}

	/** Waits until a picture or sound of time micros is due at the speed set, less aheadMs. */
	private void keepTime(long micros, long aheadMs) {
		if (startNanos < 0) {
			startNanos = System.nanoTime();
			startMicros = micros;
		}
		long wait = (long) ((micros - startMicros) / speed / 1000L) - (System.nanoTime() - startNanos) / 1000000L - aheadMs;
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public synchronized void setPlaying(boolean playing) {
		this.playing = playing;
		startNanos = -1;
		notifyAll();
		if (writer == null) return;
		if (playing) writer.onResume();
		else writer.onPause();
	}

	@Override
	public void pause() {
		setPlaying(false);
	}

	@Override
	public void resume() {
		setPlaying(true);
	}

	/** Takes effect at once: the output is opened again at the new rate. */
	@Override
	public synchronized void setSpeed(float speed) {
		this.speed = speed;
		startNanos = -1;
		if (writer == null) return;
		writer.shutdown();
		openWriter();
		if (!playing) writer.onPause();
	}

	/** Moves by decoded frames (pictures with video set), backward for a negative count. */
	@Override
	public void step(int frames) {
		long unit = video ? (long) (1000000L / grabber.getFrameRate()) : frameMicros;
		synchronized (grabber) {
			grabber.seek(MathUtil.max(0L, position + frames * unit));
		}
		startNanos = -1;
		if (writer != null) writer.clear();
		if (video && !playing) showNext();
	}

	/** Jumps to the given time in milliseconds. */
	@Override
	public void setLevel(long level) {
		synchronized (grabber) {
			grabber.seek(MathUtil.max(0L, level) * 1000L);
		}
		startNanos = -1;
		if (writer != null) writer.clear();
		if (video && !playing) showNext();
	}

	@Override
	public void release(boolean detach) {
		synchronized (this) {
			released = true;
			notifyAll();
		}
		if (thread != null) {
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		synchronized (grabber) {
			grabber.release();
		}
		if (writer != null) writer.shutdown();
		if (detach) sink = null;
	}
}
