/*
 * Encodes a known short clip with SizedDescriptor and reads it back through FfmpegGrabber, Remuxer
 * and MediaDemuxer. The tests compare sizes, rates, counts, timestamps and pixel values with what
 * writeClip put in. Each test calls reset on a grabber before it reads its properties or calls
 * configure. It then calls configure in a loop until that returns null. Grabber and recorder
 * timestamps are in microseconds, so frame i carries i * 40000, one frame per 40 ms at 25 fps.
 */
package lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Path;

import org.bytedeco.ffmpeg.global.avutil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Encodes a small clip with the recorder, then decodes, seeks, resamples and remuxes it.
 */
class FfmpegMediaTest {
    /**
     * JUnit fills this with a temporary directory and removes it afterwards, so every test writes
     * its own a.mkv.
     */
    @TempDir
    Path dir;

    /** Ten 64x48 frames at 25 fps whose red rises by 20 a frame, each key, and 2 x 320 samples a frame. */
    private String writeClip(String name) throws Exception {
        String path = dir.resolve(name).toString();
        // The last argument is what getMode reports when the file is read back: 2 here, and 1 in
        // the re-encode test.
        SizedDescriptor out = new SizedDescriptor(path, 64, 48, 2);
        out.videoEncoder = "mpeg4";
        out.audioEncoder = "pcm_s16le";
        out.sampleRate = 8000;
        out.title = "clip";
        // The FFmpeg option g is the group-of-pictures size; 1 makes every frame a key frame,
        // which lets the trim test cut at exactly 120 ms.
        out.addVideoOption("g", "1");
        out.begin();
        for (int i = 0; i < 10; i++) {
            // Each frame is 64 * 48 pixels of 4 bytes. The buffer's int view is big-endian, so
            // every int is stored as A, R, G, B bytes, the layout AV_PIX_FMT_ARGB names. Because *
            // binds before <<, red is i * 20 (0 for frame 0, 180 for frame 9), green is 0x80 and
            // blue is 0.
            ByteBuffer picture = ByteBuffer.allocate(64 * 48 * 4);
            IntBuffer pixels = picture.asIntBuffer();
            while (pixels.hasRemaining())
                pixels.put(0xFF000000 | i * 20 << 16 | 0x8000);
            // Frame 9 is stamped 9 * 40000 = 360000, the last timestamp the decode test expects.
            out.setTimestamp(i * 40000L);
            out.writeFrame(64, 48, 32, 4, 64, avutil.AV_PIX_FMT_ARGB, new Buffer[] {picture});
            // 8000 Hz at 25 fps is 320 samples a frame, so ten frames give 3200 samples per
            // channel. The left channel is silent and the right is a constant 0.25.
            float[] left = new float[320], right = new float[320];
            java.util.Arrays.fill(right, 0.25f);
            out.writeSamples(8000, 2, new Buffer[] {FloatBuffer.wrap(left), FloatBuffer.wrap(right)});
        }
        out.close();
        return path;
    }

    /**
     * Drains the grabber to its end and counts only the frames that carry video, so audio frames
     * in between are skipped.
     */
    private static int countVideo(FfmpegGrabber grabber) {
        int frames = 0;
        FrameBuffer frame;
        while ((frame = grabber.configure(false, true, true, false, false)) != null)
            if (frame.video != null)
                frames++;
        return frames;
    }

    @Test
    void decodesWhatTheRecorderWrote() throws Exception {
        FfmpegGrabber grabber = new FfmpegGrabber(writeClip("a.mkv"));
        grabber.reset();
        try {
            assertEquals(64, grabber.getWidth());
            assertEquals(48, grabber.getHeight());
            assertEquals(25.0, grabber.getRatio(), 0.01);
            assertEquals(2, grabber.getMode());
            int frames = 0;
            long samples = 0, last = -1;
            FrameBuffer frame;
            while ((frame = grabber.configure(true, true, true, false, false)) != null) {
                if (frame.video != null) {
                    assertTrue(frame.timestamp > last);
                    last = frame.timestamp;
                    // Reads the pixel at row 24, column 32, the middle of the 64x48 frame: stride
                    // bytes per row, 4 bytes per pixel. Red is then shifted down. The tolerance of
                    // 6 allows for mpeg4 being lossy.
                    int red = ((ByteBuffer) frame.video[0]).getInt(frame.stride * 24 + 32 * 4) >> 16 & 0xFF;
                    assertEquals(frames * 20, red, 6);
                    frames++;
                }
                if (frame.audio != null) {
                    assertEquals(2, frame.audio.length);
                    samples += frame.audio[0].remaining();
                }
            }
            assertEquals(10, frames);
            assertEquals(360000L, last);
            // frame.audio holds one buffer per channel, so this counts channel 0 only and must
            // reach the 10 * 320 samples that were written.
            assertTrue(samples >= 3200, String.valueOf(samples));
        } finally {
            grabber.release();
        }
    }

    @Test
    void seekDropsFramesBeforeTheTime() throws Exception {
        FfmpegGrabber grabber = new FfmpegGrabber(writeClip("a.mkv"));
        grabber.reset();
        // 200000 µs is frame 5 (5 * 40000). The first frame returned after the seek must carry
        // exactly that time, so frames 0 to 4 are dropped.
        grabber.seek(200000L);
        assertEquals(200000L, grabber.configure(false, true, true, false, false).timestamp);
        grabber.release();
    }

    @Test
    void resamplesAudioToTheRequestedFormat() throws Exception {
        FfmpegGrabber grabber = new FfmpegGrabber(writeClip("a.mkv"));
        // Asks for mono float at twice the written rate: 3200 samples at 8000 Hz become about
        // 6400, and the bound of 8192 leaves room above that.
        grabber.channels = 1;
        grabber.sampleRate = 16000;
        grabber.sampleFormat = avutil.AV_SAMPLE_FMT_FLT;
        grabber.reset();
        long samples = 0;
        FrameBuffer frame;
        while ((frame = grabber.configure(true, false, true, false, false)) != null) {
            assertEquals(1, frame.audio.length);
            samples += ((FloatBuffer) frame.audio[0]).remaining();
        }
        grabber.release();
        assertTrue(samples > 6400 && samples <= 8192, String.valueOf(samples));
    }

    @Test
    void readsAStreamThroughTheCallbacks() throws Exception {
        // The clip is read from an InputStream with a 1 MiB buffer instead of from a path.
        FfmpegGrabber grabber = new FfmpegGrabber(new BufferedInputStream(new FileInputStream(writeClip("a.mkv")), 1 << 20));
        grabber.reset();
        assertEquals(10, countVideo(grabber));
        grabber.release();
    }

    @Test
    void aStreamOfAnotherTypeSelectsNoVideo() throws Exception {
        FfmpegGrabber grabber = new FfmpegGrabber(writeClip("a.mkv"));
        grabber.setStride(1);
        grabber.reset();
        assertEquals(0, grabber.getWidth());
        assertEquals(0, countVideo(grabber));
        grabber.release();
    }

    @Test
    void openingAMissingFileFails() {
        assertThrows(FfmpegException.class, () -> new FfmpegGrabber(dir.resolve("none.mkv").toString()).reset());
    }

    @Test
    void decodedFramesCanBeEncodedAgain() throws Exception {
        FfmpegGrabber grabber = new FfmpegGrabber(writeClip("a.mkv"));
        grabber.reset();
        String path = dir.resolve("b.mkv").toString();
        // The output is 32x24 with mode 1 while the input is 64x48 with two channels. The
        // read-back below shows that size and mode come from the descriptor, not from the frames
        // written.
        SizedDescriptor out = new SizedDescriptor(path, 32, 24, 1);
        out.videoEncoder = "mpeg4";
        out.audioEncoder = "pcm_s16le";
        out.sampleRate = 8000;
        out.begin();
        FrameBuffer frame;
        while ((frame = grabber.configure(true, true, true, false, false)) != null) {
            out.setTimestamp(frame.timestamp);
            out.writeFrame(frame, frame.index);
        }
        out.close();
        grabber.release();
        FfmpegGrabber copy = new FfmpegGrabber(path);
        copy.reset();
        assertEquals(32, copy.getWidth());
        assertEquals(1, copy.getMode());
        assertEquals(10, countVideo(copy));
        copy.release();
    }

    @Test
    void trimKeepsTheSpanAndStartsAtZero() throws Exception {
        String out = dir.resolve("t.mkv").toString();
        // Keeps only stream 0 (video), so the output reports mode 0. The span is in milliseconds,
        // 120 to 280, and a return of 0 means success.
        assertEquals(0, new Remuxer().trimFile(writeClip("a.mkv"), new int[] {0}, 120, 280, out, null));
        FfmpegGrabber grabber = new FfmpegGrabber(out);
        grabber.reset();
        // The first frame is taken on its own to check that its time is shifted to 0. countVideo
        // then counts the rest, hence the 1 + below.
        FrameBuffer first = grabber.configure(false, true, true, false, false);
        assertEquals(0L, first.timestamp);
        // 120, 160, 200, 240 and 280 ms: both ends are kept.
        assertEquals(5, 1 + countVideo(grabber));
        assertEquals(0, grabber.getMode());
        grabber.release();
    }

    @Test
    void concatPutsTheInputsBackToBack() throws Exception {
        String out = dir.resolve("c.mkv").toString();
        String clip = writeClip("a.mkv");
        // The same clip twice gives 10 + 10 video frames.
        assertEquals(0, new Remuxer().concatFiles(new String[] {clip, clip}, out, null));
        FfmpegGrabber grabber = new FfmpegGrabber(out);
        grabber.reset();
        assertEquals(20, countVideo(grabber));
        grabber.release();
    }

    @Test
    void concatTotalIsTheSumOfTheInputs() throws Exception {
        String clip = writeClip("a.mkv");
        // Each job gets its own Remuxer, so each totalDuration covers only its own inputs, and two
        // copies must give exactly twice one.
        Remuxer one = new Remuxer(), two = new Remuxer();
        assertEquals(0, one.concatFiles(new String[] {clip}, dir.resolve("c1.mkv").toString(), null));
        assertEquals(0, two.concatFiles(new String[] {clip, clip}, dir.resolve("c2.mkv").toString(), null));
        assertTrue(one.totalDuration > 0);
        assertEquals(2 * one.totalDuration, two.totalDuration);
    }

    @Test
    void concatAfterAnEarlierJobStartsAtZero() throws Exception {
        String clip = writeClip("a.mkv"), out = dir.resolve("c2.mkv").toString();
        Remuxer remuxer = new Remuxer();
        assertEquals(0, remuxer.concatFiles(new String[] {clip}, dir.resolve("c1.mkv").toString(), null));
        // The same Remuxer runs a second job. The output must still start at 0, so nothing carried
        // over from the first job may shift its times.
        assertEquals(0, remuxer.concatFiles(new String[] {clip}, out, null));
        MediaDemuxer prober = new MediaDemuxer();
        assertEquals(0, prober.open(out));
        assertEquals(0L, prober.formatContext.start_time());
    }

    @Test
    void mergeTakesOneStreamOfEachInput() throws Exception {
        String out = dir.resolve("m.mkv").toString();
        String clip = writeClip("a.mkv");
        // Picks stream 1 of the first input and stream 0 of the second. The asserts show that
        // stream 1 of the clip is the pcm_s16le audio, which lands at index 0, with the video at
        // index 1. No subtitle stream exists, so that lookup gives -1.
        assertEquals(0, new Remuxer().mergeFiles(new String[] {clip, clip}, new int[] {1, 0}, new boolean[2], out, null, null));
        MediaDemuxer prober = new MediaDemuxer();
        assertEquals(0, prober.open(out));
        assertEquals(0, prober.findStreamOfType(avutil.AVMEDIA_TYPE_AUDIO));
        assertEquals(1, prober.findStreamOfType(avutil.AVMEDIA_TYPE_VIDEO));
        assertEquals("pcm_s16le", prober.getStreamName(0));
        assertEquals(-1, prober.findStreamOfType(avutil.AVMEDIA_TYPE_SUBTITLE));
    }
}
