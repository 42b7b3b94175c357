/*
 * Feeds a buffer of silence followed by a loud signal to addSegment and compares the SubRip cue it
 * writes. With a positive energy threshold, the cue's start moves past the quiet lead. With a
 * threshold of 0, it stays at the segment start.
 */
package lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringWriter;
import java.nio.FloatBuffer;

import org.junit.jupiter.api.Test;

class SilenceTrimmingTranscriberTest {
	private static String segment(int energyThreshold, float[] samples, long t0, long t1) {
		SilenceTrimmingTranscriber t = new SilenceTrimmingTranscriber(null, null, null, energyThreshold, 50, 50);
		FloatBuffer pcm = FloatBuffer.allocate(samples.length);
		pcm.put(samples);
		StringWriter out = new StringWriter();
		// The index 2 passed here comes out as cue number 3 in the expected text.
		t.addSegment(pcm, new SrtWriter(new TextBuffer(16)), out, 2, 0, t0, t1, 0L, "Hello");
		return out.toString();
	}

	private static float[] quietThenLoud(int quietSamples, int total) {
		float[] s = new float[total];
		// After the quiet part, samples alternate between +0.8 and -0.8, so every window past it
		// carries high energy.
		for (int i = quietSamples; i < total; i++) s[i] = (i & 1) == 0 ? 0.8f : -0.8f;
		return s;
	}

	@Test
	void writesSrtCueWithStartMovedPastLeadingSilence() {
		// 100 ms of silence at 16 samples per millisecond.
		assertEquals("3\r\n00:00:00,100 --> 00:00:01,000\r\nHello\r\n\r\n",
				segment(100, quietThenLoud(1600, 16000), 0, 1000));
	}

	@Test
	void zeroThresholdKeepsTheStart() {
		assertEquals("3\r\n00:00:00,000 --> 00:00:01,000\r\nHello\r\n\r\n",
				segment(0, quietThenLoud(1600, 16000), 0, 1000));
	}
}
