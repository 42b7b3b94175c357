/*
 * Builds single-filter FFmpeg graphs and feeds them hand-made frames. A video chain flips a
 * two-pixel ARGB row, and an audio chain halves interleaved float samples. A graph naming an
 * unknown filter must be refused. Each working graph is built, given its format, configured, fed
 * one frame with filter, and then emptied with pull until null before close.
 */
package lib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.bytedeco.ffmpeg.global.avutil;
import org.junit.jupiter.api.Test;

class FilterGraphTest {

    @Test
    void videoChainFlipsAFrame() {
        FilterGraph graph = new FilterGraph("hflip", null, 2, 1, 0);
        graph.setPixelFormat(avutil.AV_PIX_FMT_ARGB);
        graph.configure();
        FrameBuffer frame = new FrameBuffer();
        frame.width = 2;
        frame.height = 1;
        frame.depth = 4;
        frame.stride = 8;
        frame.timestamp = 40000;
        // Two 4-byte pixels, {1,2,3,4} and {5,6,7,8}, with a stride of 2 * 4 = 8. hflip swaps them
        // whole, giving 5..8 then 1..4.
        frame.video = new Buffer[] {ByteBuffer.wrap(new byte[] {1, 2, 3, 4, 5, 6, 7, 8})};
        graph.filter(frame, avutil.AV_PIX_FMT_ARGB);
        FrameBuffer out = graph.pull();
        byte[] pixels = new byte[8];
        ((ByteBuffer) out.video[0]).get(pixels);
        assertArrayEquals(new byte[] {5, 6, 7, 8, 1, 2, 3, 4}, pixels);
        assertEquals(40000, out.timestamp);
        assertEquals(2, graph.getWidth());
        // getPosition reports the output pixel format here.
        assertEquals(avutil.AV_PIX_FMT_ARGB, graph.getPosition());
        // One frame in gives one frame out, so a second pull finds nothing.
        assertNull(graph.pull());
        graph.close();
    }

    @Test
    void audioChainScalesSamples() {
        FilterGraph graph = new FilterGraph(null, "volume=0.5", 0, 0, 2);
        graph.setSampleFormat(avutil.AV_SAMPLE_FMT_FLT);
        graph.setBufferSize(8000);
        graph.configure();
        FrameBuffer frame = new FrameBuffer();
        frame.channels = 2;
        // One buffer of interleaved stereo pairs, (0.5, -1) and (0.25, 1). volume=0.5 halves each
        // sample.
        frame.audio = new Buffer[] {FloatBuffer.wrap(new float[] {0.5f, -1f, 0.25f, 1f})};
        graph.filter(frame, -1);
        FrameBuffer out = graph.pull();
        float[] samples = new float[4];
        ((FloatBuffer) out.audio[0]).get(samples);
        assertArrayEquals(new float[] {0.25f, -0.5f, 0.125f, 0.5f}, samples, 1e-6f);
        assertEquals(2, out.channels);
        assertEquals(8000, graph.getBufferSize());
        graph.close();
    }

    @Test
    void unknownFilterIsRejected() {
        FilterGraph graph = new FilterGraph("nosuchfilter", null, 2, 2, 0);
        graph.setPixelFormat(avutil.AV_PIX_FMT_ARGB);
        // The bad name is only caught when configure runs, not in the constructor.
        assertThrows(IllegalStateException.class, graph::configure);
    }
}
