package lib;

import java.util.ArrayList;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/**
 * The desktop audio backend: one Descriptor per Java Sound mixer that plays to a source line.
 */
public final class Tracked implements Provider {

	private static javax.sound.sampled.AudioFormat toLineFormat(AudioFormat f) {
		// BlockWriter encodes signed big-endian samples.
		return new javax.sound.sampled.AudioFormat(f.sampleRate, f.bitDepth, f.channels, true, true);
	}

	private static Mixer mixerOf(Descriptor d) {
		return AudioSystem.getMixer((Mixer.Info) d.payload);
	}

	public boolean isReady() {
		try {
			return AudioSystem.getMixerInfo().length != 0;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * One entry per mixer with source lines, carrying the highest rate (-1 for any), bit depth and
	 * channel count that its lines name.
	 */
	public Iterable getCandidates() {
		ArrayList list = new ArrayList();
		for (Mixer.Info info : AudioSystem.getMixerInfo()) {
			javax.sound.sampled.Line.Info[] lines = AudioSystem.getMixer(info).getSourceLineInfo();
			if (lines.length == 0) continue;
			float rate = 0;
			int bits = 0, channels = 0;
			for (javax.sound.sampled.Line.Info line : lines) {
				if (!(line instanceof DataLine.Info)) continue;
				for (javax.sound.sampled.AudioFormat f : ((DataLine.Info) line).getFormats()) {
					rate = f.getSampleRate() == AudioSystem.NOT_SPECIFIED || rate < 0 ? -1 : Math.max(rate, f.getSampleRate());
					bits = Math.max(bits, f.getSampleSizeInBits());
					channels = Math.max(channels, f.getChannels());
				}
			}
			list.add(new Descriptor(this, info.getName(), info.getDescription(), (int) rate, bits, channels, info));
		}
		return list;
	}

	/** A source line takes any positive buffer size: 1, or 2 for none; 0 for another provider's entry. */
	public byte readByte(Descriptor src, int sampleBytes) {
		if (src.owner != this) return (byte) 0;
		return sampleBytes > 0 ? (byte) 1 : (byte) 2;
	}

	public byte probeBits(Descriptor dst, AudioFormat target) {
		return mixerOf(dst).isLineSupported(new DataLine.Info(SourceDataLine.class, toLineFormat(target))) ? (byte) 1 : (byte) 2;
	}

	public PacedWriter open(Descriptor dst, AudioFormat format, boolean limitSampleRate, double timescale, int seekMs) {
		javax.sound.sampled.AudioFormat lineFormat = toLineFormat(format);
		try {
			SourceDataLine line = (SourceDataLine) mixerOf(dst).getLine(new DataLine.Info(SourceDataLine.class, lineFormat));
			// seekMs is the buffer length, for example 200 ms of 48000 Hz 16-bit stereo is 38400 bytes.
			line.open(lineFormat, (int) ((long) format.sampleRate * lineFormat.getFrameSize() * seekMs / 1000));
			return new LineWriter(format, timescale, seekMs, line);
		} catch (LineUnavailableException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final class LineWriter extends ThreadedWriter {
		private final SourceDataLine line;

		LineWriter(AudioFormat format, double timescale, int bufferMs, SourceDataLine line) {
			super(format, timescale, bufferMs);
			this.line = line;
		}

		/** The frames BlockWriter hands over one by one, gathered for one line.write (one per frame left gaps). */
		private final byte[] gathered = new byte[4096];
		private int gatheredLength;

		protected synchronized void writeBytes(byte[] bytes, int length) {
			if (gatheredLength + length > gathered.length) flush();
			System.arraycopy(bytes, 0, gathered, gatheredLength, length);
			gatheredLength += length;
		}

		protected synchronized void flush() {
			line.write(gathered, 0, gatheredLength);
			gatheredLength = 0;
		}

		/**
		 * A line that has run dry plays on with gaps (seen with PulseAudio), so a cleared one starts anew
		 * at once, under the writing thread's lock: started just before its first write, it held the sound
		 * back until its buffer was full, and the writes it blocked meanwhile overflowed the queue.
		 */
		private synchronized void reopen() {
			gatheredLength = 0;
			int size = line.getBufferSize();
			line.close();
			try {
				line.open(line.getFormat(), size);
			} catch (LineUnavailableException e) {
				throw new IllegalStateException(e);
			}
			line.start();
		}

		public void start() {
			line.start();
			super.start();
		}

		public void drain() {
			super.drain();
			line.drain();
		}

		public void clear() {
			super.clear();
			line.flush();
			reopen();
		}

		/** A paused line keeps its sound and does not run dry. */
		public void onPause() {
			line.stop();
		}

		public void onResume() {
			line.start();
		}

		public void shutdown() {
			super.shutdown();
			line.close();
		}
	}
}
