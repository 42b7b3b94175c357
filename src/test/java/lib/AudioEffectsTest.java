/*
 * Unit checks of three audio helpers with hand-picked numbers: the knee compressor's curve,
 * per-channel volume weights on buffers, and peak levels reduced from waveform extremes.
 */
package lib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import org.junit.jupiter.api.Test;

class AudioEffectsTest {
	@Test
	void softKneeCompressorScalesOnlyInsideTheKnee() {
		SoftKneeCompressor c = new SoftKneeCompressor();
		c.startTime = 10;
		c.duration = 20;
		c.gain = 2f;
		// Below startTime 10 the value passes unchanged; 16, inside the knee, is expected to come
		// out as 13.
		assertEquals(5.0, c.compress(5), 1e-9);
		assertEquals(13.0, c.compress(16), 1e-9);
		assertEquals(25.0, c.compress(30), 1e-9);
		c.duration = 0;
		assertEquals(20.0, c.compress(30), 1e-9);
	}

	@Test
	void channelVolumeFilterWeighsEachChannelFromItsPosition() {
		ChannelVolumeFilter f = new ChannelVolumeFilter();
		f.weights = new float[] {0.5f, 2f};
		// Only samples from the position on are weighted: element 0 stays 1 while the others
		// halve.
		FloatBuffer left = FloatBuffer.wrap(new float[] {1f, 2f, 4f});
		left.position(1);
		FloatBuffer right = FloatBuffer.wrap(new float[] {3f});
		f.setBuffers(new Buffer[] {left, right});
		assertArrayEquals(new float[] {1f, 1f, 2f}, left.array());
		assertArrayEquals(new float[] {6f}, right.array());
	}

	@Test
	void waveformPeaksHoldOneLevelPerChannelForTheVolumeFilter() {
		float[][] mins = {{-0.25f, 0f}, {0f, -0.125f}}, maxs = {{0.125f, 0f}, {0f, 0.75f}};
		// Each level is the largest magnitude of a minimum or maximum times 32767, rounded: 0.25
		// gives 8192 and 0.75 gives 24575.
		assertArrayEquals(new short[] {8192, 24575}, WaveformRenderer.reduce(mins, maxs, 2, 2).waveformData());
	}
}
