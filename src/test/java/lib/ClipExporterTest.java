package lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Path;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Exports a timeline of two clips, the first trimmed and the second whole (an empty range, as an
 * import leaves it) with an image effect, as the export dialog hands it to the job queue, and
 * reads the file back.
 */
class ClipExporterTest {
    @TempDir
    Path dir;

    /** The encoder of the clips' sound. */
    private String sound = "pcm_s16le";

    /** One second of 64x48 video at 25 fps (frame i green i * 10) with a 500 Hz tone at 8000 Hz. */
    private File writeClip(String name) {
        String path = dir.resolve(name).toString();
        SizedDescriptor out = new SizedDescriptor(path, 64, 48, 1);
        out.videoEncoder = "mpeg4";
        out.audioEncoder = sound;
        out.sampleRate = 8000;
        out.begin();
        for (int i = 0; i < 25; i++) {
            ByteBuffer picture = ByteBuffer.allocate(64 * 48 * 4);
            IntBuffer pixels = picture.asIntBuffer();
            while (pixels.hasRemaining())
                pixels.put(0xFF000000 | i * 10 << 8);
            out.setTimestamp(i * 40000L);
            out.writeFrame(64, 48, 32, 4, 64, avutil.AV_PIX_FMT_ARGB, new Buffer[] {picture});
            float[] tone = new float[320];
            for (int j = 0; j < tone.length; j++)
                tone[j] = (float) Math.sin(Math.PI * j / 8) / 2;
            out.writeSamples(8000, 1, new Buffer[] {FloatBuffer.wrap(tone)});
        }
        out.close();
        return new File(path);
    }

    /** The video and the sound of a file placed at time on the timeline, using in..out of it, each with its effect. */
    private static void addClip(ObjectList entries, File file, long time, long in, long out, Effect effect, Effect sound) {
        ArchiveItem video = new ArchiveItem(null, 0, 0, "und", null, 1000, file, 0, 0, null, 64, 48, 25);
        MediaStream audio = new MediaStream(1, 0, "und", null, 1000, file, 1, 0, null, 1, 8000, 1000);
        video.setRange(time, in, out, false);
        audio.setRange(time, in, out, false);
        if (effect != null)
            video.addEffect(effect, null);
        audio.addEffect(new HistogramSerializer(1, 2), null);
        if (sound != null)
            audio.addEffect(sound, null);
        entries.add(new CacheEntry(video));
        entries.add(new CacheEntry(audio));
    }

    /** Exports the clips as the export dialog hands them to the job queue; returns the file. */
    private String export(ObjectList entries) throws Exception {
        BitmapFactory.register(new GraphicsFactory());
        entries.sorted();
        // The rows of the export dialog as FormatProbe reads them: H.264 and AAC in MP4.
        EncoderSettings settings = new EncoderSettings();
        settings.index = 64;
        settings.trackIndex = 48;
        settings.title = "mp4";
        settings.duration = 25.0;
        settings.language = "libopenh264";
        settings.channels = avcodec.AV_CODEC_ID_H264;
        settings.startTime = avutil.AV_PIX_FMT_YUV420P;
        settings.sampleRate = 2;
        settings.frameCount = 48000;
        settings.format = "aac";
        settings.quality = avcodec.AV_CODEC_ID_AAC;
        settings.count = -1;
        settings.endTime = -1;
        settings.position = 64000;
        settings.outputFile = settings.tempFile = dir.resolve("project").toFile();
        ClipExporter job = new ClipExporter();
        job.writeTo(new DataWriter(new ByteArrayOutputStream()), settings, entries, Boolean.TRUE, Integer.valueOf(0xFF000000));
        assertTrue(job.execute(null));
        return job.getSummary();
    }

    @Test
    @Timeout(60)
    void exportsTheTimelineWithItsStreamsAndLength() throws Exception {
        ObjectList entries = new ObjectList();
        addClip(entries, writeClip("a.mkv"), 0, 200, 800, null, null);
        addClip(entries, writeClip("b.mkv"), 600, 0, 0, new ColorMatrixFilter((byte) 0), null);
        MediaDemuxer output = new MediaDemuxer();
        output.open(export(entries));
        assertEquals(2, output.formatContext.nb_streams());
        assertEquals(avcodec.AV_CODEC_ID_H264, output.getCodecId(0));
        assertEquals(avcodec.AV_CODEC_ID_AAC, output.getCodecId(1));
        // 600 ms of the first clip, then the whole second one.
        assertEquals(1600, output.formatContext.duration() / 1000, 100);
    }

    /** A clip moved to 400 ms and trimmed to 200..800 ms of its source: nothing before it, nothing looped after it. */
    @Test
    @Timeout(60)
    void exportsAMovedAndTrimmedClipAtItsPlace() throws Exception {
        ObjectList entries = new ObjectList();
        addClip(entries, writeClip("a.mkv"), 400, 200, 800, null, null);
        String file = export(entries);
        MediaDemuxer length = new MediaDemuxer();
        length.open(file);
        assertEquals(1000, length.formatContext.duration() / 1000, 100);
        // One picture per 40 ms up to the end, none at it.
        assertEquals(25, length.formatContext.streams(0).nb_frames());
        FfmpegGrabber output = new FfmpegGrabber(file);
        output.reset();
        long sound = -1;
        FrameBuffer frame;
        while ((frame = output.configure(true, true, true, false, false)) != null) {
            // The picture at 600 ms is the source's at 400 ms, frame 10.
            if (frame.video != null && Math.abs(frame.timestamp - 600000) < 20000)
                assertEquals(100, ((ByteBuffer) frame.video[0]).getInt(frame.stride * 24 + 32 * 4) >> 8 & 0xFF, 12);
            // The last picture, at 960 ms, is the range's last frame, the source's at 760 ms.
            if (frame.video != null && Math.abs(frame.timestamp - 960000) < 20000)
                assertEquals(190, ((ByteBuffer) frame.video[0]).getInt(frame.stride * 24 + 32 * 4) >> 8 & 0xFF, 12);
            FloatBuffer samples = frame.audio == null ? null : (FloatBuffer) frame.audio[0];
            for (int i = 0; sound < 0 && samples != null && i < samples.remaining(); i++)
                if (Math.abs(samples.get(i)) > 0.1) sound = frame.timestamp / 1000 + i * 1000L / 48000;
        }
        output.release();
        // The sound starts where the picture does, within one packet of the source (1024 samples).
        assertEquals(400, sound, 130);
    }

    /** The time of a file's first sound, in ms. */
    private static long soundStart(String file) {
        FfmpegGrabber output = new FfmpegGrabber(file);
        output.reset();
        long sound = -1;
        FrameBuffer frame;
        while ((frame = output.configure(true, true, true, false, false)) != null && sound < 0)
            for (int i = 0; frame.audio != null && sound < 0 && i < frame.audio[0].remaining(); i++)
                if (Math.abs(((FloatBuffer) frame.audio[0]).get(i)) > 0.1) sound = frame.timestamp / 1000 + i * 1000L / 48000;
        output.release();
        return sound;
    }

    /**
     * A clip moved to 400 ms from 500 ms of an MP3 sound, whose seek lands on the key frame at 480
     * ms with the sound's decoder lacking the frames before: the sound starts with the clip.
     */
    @Test
    @Timeout(60)
    void exportsTheSoundOfAClipFromItsStart() throws Exception {
        sound = "libmp3lame";
        ObjectList entries = new ObjectList();
        addClip(entries, writeClip("a.mkv"), 400, 500, 1000, null, null);
        assertEquals(400, soundStart(export(entries)), 21);
    }

    /** The highest sample of a file's sound. */
    private static float peak(String file) {
        FfmpegGrabber output = new FfmpegGrabber(file);
        output.reset();
        float peak = 0;
        FrameBuffer frame;
        while ((frame = output.configure(true, true, true, false, false)) != null)
            for (int i = 0; frame.audio != null && i < frame.audio[0].remaining(); i++)
                peak = Math.max(peak, Math.abs(((FloatBuffer) frame.audio[0]).get(i)));
        output.release();
        return peak;
    }

    /** A sound effect acts on the export's sound: Channel volume at half gives the tone at half its level. */
    @Test
    @Timeout(60)
    void exportsTheSoundThroughItsEffect() throws Exception {
        File clip = writeClip("a.mkv");
        ObjectList entries = new ObjectList();
        addClip(entries, clip, 0, 0, 0, null, null);
        float whole = peak(export(entries));
        ChannelVolumeFilter volume = new ChannelVolumeFilter();
        volume.weights = new float[] {0.5f};
        entries = new ObjectList();
        addClip(entries, clip, 0, 0, 0, null, volume);
        assertEquals(0.5, peak(export(entries)) / whole, 0.05);
    }
}
