package lib;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

/**
 * The audio editor draws a stream's peaks into its track's black buffer in colours that show on it.
 */
class WaveformTest {
    @Test
    void peaksShowOnTheTrack() {
        BitmapFactory.register(new GraphicsFactory());
        WaveformEditor editor = new WaveformEditor();
        FocusContainer track = new FocusContainer();
        track.add(new TextLabel(), -1);
        track.add(new ImageViewer(), -1);
        editor.add(track, -1);
        BitmapFactory buffer = BitmapFactory.create(4, 20, 0, true);
        // one column swinging from -1 to 1
        editor.dispatch(0, WaveformRenderer.reduce(new float[][] {{-1f}}, new float[][] {{1f}}, 1, 1),
            new BitmapFactory[] {buffer});
        int[] pixels = buffer.toPixels(null, true);
        assertNotEquals(0, pixels[2 * 4 + 1] & 0xFFFFFF, "above the middle");
        assertNotEquals(0, pixels[15 * 4 + 1] & 0xFFFFFF, "below the middle");
    }
}
