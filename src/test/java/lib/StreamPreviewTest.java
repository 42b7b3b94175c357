package lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Path;

import org.bytedeco.ffmpeg.global.avutil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Previews the video stream of a made clip: the first picture shows on the monitor, and going to
 * the A marker set on the slider shows the picture of the marker's time; a press on a step
 * button sends its step; the first step after a pause in the sound moves one picture; a picture of
 * another shape than the last is fitted to its own shape.
 */
class StreamPreviewTest {
    @TempDir
    Path dir;

    private static int red(ContainerNode monitor) {
        return ((BitmapFactory) monitor.image).toPixels(null, true)[0] >> 16 & 0xFF;
    }

    @Test
    void showsFirstPictureAndThePictureAtMarkerA() throws Exception {
        BitmapFactory.register(new GraphicsFactory());
        String clip = dir.resolve("clip.mp4").toString();
        SizedDescriptor out = new SizedDescriptor(clip, 64, 48, 0);
        out.videoEncoder = "mpeg4";
        out.addVideoOption("g", "1");
        out.begin();
        // ten pictures of 40 ms whose red rises by 20 a picture
        for (int i = 0; i < 10; i++) {
            ByteBuffer picture = ByteBuffer.allocate(64 * 48 * 4);
            IntBuffer pixels = picture.asIntBuffer();
            while (pixels.hasRemaining())
                pixels.put(0xFF000000 | i * 20 << 16 | 0x8000);
            out.setTimestamp(i * 40000L);
            out.writeFrame(64, 48, 32, 4, 64, avutil.AV_PIX_FMT_ARGB, new Buffer[] {picture});
        }
        out.close();

        ContainerNode monitor = new ContainerNode();
        ScaleNumber bar = new ScaleNumber();
        bar.setRange(400L, false, false);
        AudioPlayback playback = new AudioPlayback(monitor, bar, null, null, null, clip, null);
        playback.selectAudioStream(-1);
        playback.video = true;
        playback.prepare();
        try {
            assertEquals(0, red(monitor), 8);
            bar.setValue(200L, 0, true, true);
            bar.addCurrent(Integer.valueOf(-5452717));
            long markerA = (Long) ((Chainable) bar.getLevel(-5452717)).get(0);
            playback.setLevel(markerA);
            assertEquals(100, red(monitor), 8);
            assertEquals(200L, bar.value);
        } finally {
            playback.release(true);
        }
    }

    /** Markers saved again into the same map leave out one taken off the slider since. */
    @Test
    void aMarkerTakenOffIsGoneFromTheNextSave() {
        ScaleNumber bar = new ScaleNumber();
        bar.setRange(400L, false, false);
        bar.setValue(200L, 0, false, false);
        bar.addCurrent(Integer.valueOf(-5452717));
        ObjectMap saved = new ObjectMap();
        bar.saveValues(saved);
        bar.removeValue(Integer.valueOf(-5452717));
        bar.saveValues(saved);
        assertTrue(saved.isEmpty());
    }

    @Test
    void firstStepAfterAPauseMovesOnePicture() throws Exception {
        BitmapFactory.register(new GraphicsFactory());
        String clip = dir.resolve("sound.mkv").toString();
        SizedDescriptor out = new SizedDescriptor(clip, 64, 48, 1);
        out.videoEncoder = "mpeg4";
        out.addVideoOption("g", "1");
        out.audioEncoder = "pcm_s16le";
        out.sampleRate = 12000;
        out.begin();
        // 25 pictures of 40 ms and a second of silence, whose blocks after the first start between
        // two pictures
        for (int i = 0; i < 25; i++) {
            out.setTimestamp(i * 40000L);
            out.writeFrame(64, 48, 32, 4, 64, avutil.AV_PIX_FMT_ARGB, new Buffer[] {ByteBuffer.allocate(64 * 48 * 4)});
            out.writeSamples(12000, 1, new Buffer[] {FloatBuffer.wrap(new float[480])});
        }
        out.close();

        ScaleNumber bar = new ScaleNumber();
        bar.setRange(1000L, false, false);
        // no device: the playback paces the sound itself
        AudioPlayback playback = new AudioPlayback(new ContainerNode(), bar, null, null, null, clip, null);
        playback.selectAudioStream(-1);
        playback.video = true;
        playback.prepare();
        try {
            playback.resume();
            Thread.sleep(300);
            playback.pause();
            Thread.sleep(100);
            long paused = bar.value;
            playback.step(1);
            assertEquals(paused + 40, bar.value);
        } finally {
            playback.release(true);
        }
    }

    @Test
    void clipWithoutSoundPlaysItsPictures() throws Exception {
        BitmapFactory.register(new GraphicsFactory());
        String clip = dir.resolve("mute.mp4").toString();
        SizedDescriptor out = new SizedDescriptor(clip, 64, 48, 0);
        out.videoEncoder = "mpeg4";
        out.begin();
        for (int i = 0; i < 25; i++) {
            out.setTimestamp(i * 40000L);
            out.writeFrame(64, 48, 32, 4, 64, avutil.AV_PIX_FMT_ARGB, new Buffer[] {ByteBuffer.allocate(64 * 48 * 4)});
        }
        out.close();

        ScaleNumber bar = new ScaleNumber();
        bar.setRange(1000L, false, false);
        AudioPlayback playback = new AudioPlayback(new ContainerNode(), bar, null, null, null, clip, null);
        playback.selectAudioStream(-1);
        playback.video = true;
        playback.prepare();
        try {
            // Play pressed once the playing thread waits for it
            Thread.sleep(200);
            playback.resume();
            Thread.sleep(400);
            // the playing thread wakes on Play, though no output was opened for the sound
            assertTrue(bar.value >= 200, bar.value + " ms");
        } finally {
            playback.release(true);
        }
    }

    @Test
    void theEndReleasesThePlayButton() throws Exception {
        String clip = dir.resolve("end.mkv").toString();
        SizedDescriptor out = new SizedDescriptor(clip, 0, 0, 1);
        out.audioEncoder = "pcm_s16le";
        out.sampleRate = 12000;
        out.begin();
        out.writeSamples(12000, 1, new Buffer[] {FloatBuffer.wrap(new float[2400])});
        out.close();

        FileToggleButton play = new FileToggleButton();
        AudioPlayback playback = new AudioPlayback(new ContainerNode(), new ScaleNumber(), play, null, null, clip, null);
        playback.selectAudioStream(-1);
        playback.prepare();
        try {
            play.setChecked(true);
            playback.resume();
            Thread.sleep(800);
            // one Play after the end plays again, as the timeline's button at its end
            assertEquals(false, play.isChecked());
        } finally {
            playback.release(true);
        }
    }

    @Test
    void pressOnAStepButtonSendsTheStep() {
        Object[] sent = new Object[1];
        SeekButton step = new SeekButton();
        step.createItem((code, source, data) -> sent[0] = data, Integer.valueOf(305));
        step.hasOptionTriple(1, 0, 0);
        assertEquals(305, sent[0]);
    }

    @Test
    void pictureOfAnotherShapeIsFittedToItsOwnShape() {
        BitmapFactory.register(new GraphicsFactory());
        ContainerNode monitor = new ContainerNode();
        monitor.scaleMode = 5;
        monitor.layoutBounds.set(0, 0, 160, 90);
        BitmapFactory screen = BitmapFactory.create(160, 90, 256, true);
        BitmapFactory wide = BitmapFactory.create(16, 9, 256, true), narrow = BitmapFactory.create(4, 3, 256, true);
        narrow.getFormat().fillRect(0xFFFF0000, 0, 0, 4, 3);
        monitor.link(wide, false);
        monitor.paintContent(screen.getFormat());
        monitor.link(narrow, false);
        monitor.paintContent(screen.getFormat());
        // 4:3 fitted into 160x90 is 120x90 in the middle: column 5 stays unpainted
        assertEquals(0, screen.toPixels(null, true)[45 * 160 + 5] >> 16 & 0xFF);
        assertEquals(255, screen.toPixels(null, true)[45 * 160 + 80] >> 16 & 0xFF);
    }
}
