package lib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.Buffer;
import java.nio.FloatBuffer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An effect of each family as a project keeps it (saved and read back as the project file does)
 * and as playback and export run it: on a made frame, or on a made buffer of sound.
 */
class EffectsTest {
	@BeforeAll
	static void loadEffects() {
		BitmapFactory.register(new GraphicsFactory());
		Effect.loadEffects();
	}

	private static Effect saveAndOpen(Effect effect) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataWriter out = new DataWriter(bytes);
		Effect.saveTo(effect, out);
		out.flush();
		return Effect.loadFrom(new DataReader(new ByteArrayInputStream(bytes.toByteArray())), null, null);
	}

	private static int[] run(Effect effect, int... pixels) {
		BitmapFactory frame = BitmapFactory.create(pixels.length, 1, 256, true);
		frame.fromArray(pixels);
		return effect.process(0, 0, frame, 0, 0, null).toPixels(null, true);
	}

	@Test
	void colorMatrixAndConvolutionChangeTheFrameAfterSaveAndOpen() {
		ColorMatrixFilter swap = new ColorMatrixFilter();
		swap.redRow = "0,0,1,0,0";
		swap.blueRow = "1,0,0,0,0";
		// What OK in the effect dialog does once the rows are typed.
		swap.syncControls(new FocusContainer(), null, null, false);
		assertArrayEquals(new int[] {0xff302010, 0xff0000ff}, run(saveAndOpen(swap), 0xff102030, 0xffff0000));
		// A kernel is kept as rows of floats.
		TileFilter half = new TileFilter();
		half.matrix = new float[][] {{1}};
		half.redScale = half.greenScale = half.blueScale = 0.5f;
		assertArrayEquals(new int[] {0xff081018}, run(saveAndOpen(half), 0xff102030));
	}

	@Test
	void channelVolumeWeighsEachChannelAfterSaveAndOpen() {
		ChannelVolumeFilter volume = new ChannelVolumeFilter();
		volume.weights = new float[] {0.5f, 2f};
		FloatBuffer left = FloatBuffer.wrap(new float[] {1f, -0.5f}), right = FloatBuffer.wrap(new float[] {0.25f});
		saveAndOpen(volume).setBuffers(new Buffer[] {left, right});
		assertArrayEquals(new float[] {0.5f, -0.25f}, left.array());
		assertArrayEquals(new float[] {0.5f}, right.array());
	}

	@Test
	void shippedScriptEffectIsOfferedAndInvertsTheFrame() {
		LocalizedResources strings = new LocalizedResources(new File("text/en_US.txt"));
		MenuDialog menu = new MenuDialog();
		Effect.addEffectItems(strings, menu, null, new PlainItem(new File("target/none.png"), 0));
		Effect invert = null;
		for (int i = menu.childCount(); --i >= 0;)
			if ("Invert".equals(((TextButton) menu.childAt(i)).getText()))
				invert = (Effect) ((TextButton) menu.childAt(i)).tag;
		// The export works on a copy of the clip and its effects.
		assertArrayEquals(new int[] {0xffefdfcf, 0x80ffffff}, run(Effect.copy(saveAndOpen(invert)), 0xff102030, 0x80000000));
	}

	@Test
	void grayscaleOfARegionReachingTheLastRowStaysInTheFrame() {
		BitmapFactory frame = BitmapFactory.create(2, 2, 256, true);
		frame.fromArray(new int[] {0xff102030, 0xff102030, 0xff102030, 0xffff0000});
		// A one-pixel region at x 1, y 1: the bottom right pixel.
		int[] region = new int[10];
		region[8] = region[9] = 1;
		int[] out = new PaletteFilter().process(0, 0, frame, 1, 1, region).toPixels(null, true);
		assertArrayEquals(new int[] {0xff102030, 0xff102030, 0xff102030, 0xffffffff}, out);
	}
}
