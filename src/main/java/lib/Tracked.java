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

	public Iterable getCandidates() {
		ArrayList list = new ArrayList();
		for (Mixer.Info info : AudioSystem.getMixerInfo()) {
			if (AudioSystem.getMixer(info).getSourceLineInfo().length != 0)
				list.add(new Descriptor(this, info.getName(), info.getDescription(), 0, 0, 0, info));
		}
		return list;
	}

	/** 1 when the mixer can play sampleBytes channels of 16-bit audio, 0 for another provider's entry. */
	public byte readByte(Descriptor src, int sampleBytes) {
		if (src.owner != this) return (byte) 0;
		return probeBits(src, new AudioFormat(44100, 16, sampleBytes));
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

		protected void writeBytes(byte[] bytes, int length) {
			line.write(bytes, 0, length);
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
		}

		public void shutdown() {
			super.shutdown();
			line.close();
		}
	}
}
