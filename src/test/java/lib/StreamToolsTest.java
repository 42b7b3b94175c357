/*
 * Writes test media with SizedDescriptor or the archive encoder, fills the parameters each job or
 * page takes, and runs the job against the shared English strings. The outputs are read back with
 * ImageIO, FfmpegGrabber, MediaDemuxer or CompressedArchiveReader. Every file lands in the
 * per-test temp directory, and several checks find outputs there by name. The timeline tests build
 * a full MessageController, put the clip on a track through the button with id 111, and set
 * markers on the position bar before the page acts.
 */
package lib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the jobs of the stream option pages on a made clip, as the pages hand them their settings.
 */
class StreamToolsTest {
    /**
     * JUnit gives each test a fresh directory, so the name scans see only that test's files.
     */
    @TempDir
    Path dir;

    /**
     * Loaded once and shared by every job and controller. The relative path resolves against the
     * working directory.
     */
    private static final LocalizedResources strings = new LocalizedResources(new File("text/en_US.txt"));

    /**
     * The graphics factory has to be registered before any job builds bitmaps, so it is done once
     * before all tests.
     */
    @BeforeAll
    static void register() {
        BitmapFactory.register(new GraphicsFactory());
    }

    /** Two seconds of 64x48 key frames at 25 fps, whose red rises a step a frame, with stereo sound. */
    private File writeClip() throws Exception {
        File file = dir.resolve("clip.mkv").toFile();
        // The 2 matches the two sample planes each writeSamples call passes.
        SizedDescriptor out = new SizedDescriptor(file.getPath(), 64, 48, 2);
        out.videoEncoder = "mpeg4";
        out.audioEncoder = "pcm_s16le";
        out.sampleRate = 8000;
        // A group size of 1 lets the still, cut and step checks land on a marker's own frame.
        out.addVideoOption("g", "1");
        out.begin();
        for (int i = 0; i < 50; i++) {
            ByteBuffer picture = ByteBuffer.allocate(64 * 48 * 4);
            IntBuffer pixels = picture.asIntBuffer();
            while (pixels.hasRemaining())
                pixels.put(0xFF000000 | i * 5 << 16 | 0x8000);
            out.setTimestamp(i * 40000L);
            out.writeFrame(64, 48, 32, 4, 64, avutil.AV_PIX_FMT_ARGB, new Buffer[] {picture});
            // 320 samples per channel at 8000 Hz is 40 ms, so over 50 rounds the sound and the
            // pictures both last two seconds.
            out.writeSamples(8000, 2, new Buffer[] {FloatBuffer.wrap(new float[320]), FloatBuffer.wrap(new float[320])});
        }
        out.close();
        return file;
    }

    /** The A and B marker lists as the position bar hands them on. */
    private static ObjectMap markers(long[] a, long[] b) {
        ObjectMap map = new ObjectMap();
        ObjectList listA = new ObjectList(), listB = new ObjectList();
        for (long t : a)
            listA.add(Long.valueOf(t));
        for (long t : b)
            listB.add(Long.valueOf(t));
        // The A list goes under key -5452717 and the B list under -13792021, the same keys the
        // timeline tests add markers with.
        map.putPair(-5452717, listA);
        map.putPair(-13792021, listB);
        return map;
    }

    private File[] outputs(String suffix) {
        // Matches on the suffix only, so clip.mkv never counts among the .png outputs.
        return dir.toFile().listFiles((d, name) -> name.endsWith(suffix));
    }

    @Test
    void stillFramesAtTheMarkersLandBesideTheSource() throws Exception {
        File clip = writeClip();
        ExportTask job = new ExportTask();
        // Markers at 400 and 1200 under A and 800 under B give three stills at 32x24. The clip
        // doubles as the output location, so the stills are written beside it.
        job.writeTo(new DataWriter(new ByteArrayOutputStream()), new ExportParams(markers(new long[] {400, 1200}, new long[] {800}), new IntSize(32, 24),
                null, "png", 10102, 90, clip, clip, 0));
        assertTrue(job.execute(strings));
        File[] images = outputs(".png");
        assertEquals(3, images.length);
        for (File image : images) {
            BufferedImage read = ImageIO.read(image);
            assertEquals(32, read.getWidth());
            // Names carry the clip name, the list letter and the index within that list.
            assertTrue(image.getName().matches("clip_[AB]-[01]_.*"), image.getName());
        }
        // The frame at 1200 ms is the 30th: its red is 150.
        BufferedImage a1 = ImageIO.read(dir.toFile().listFiles((d, n) -> n.startsWith("clip_A-1"))[0]);
        // The tolerance of 12 allows for mpeg4's lossy coding shifting the red value.
        assertEquals(150, a1.getRGB(16, 12) >> 16 & 0xFF, 12);
    }

    @Test
    void gifTakesOneFrameEachIntervalFromAToB() throws Exception {
        File clip = writeClip();
        GifEncoder2 job = new GifEncoder2();
        // Here A lies after B, and the expected count shows the job still takes the 800 ms between
        // them.
        job.writeTo(new DataWriter(new ByteArrayOutputStream()), new GifParams(markers(new long[] {1200}, new long[] {400}), new IntSize(32, 24), null, "gif",
                10901, 0, clip, clip, 0, 5.0, 0));
        assertTrue(job.execute(strings));
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        // getSummary gives the path of the written GIF, which the GIF reader opens.
        reader.setInput(ImageIO.createImageInputStream(new File(job.getSummary())));
        // 400 to 1200 ms at 5 frames a second.
        assertEquals(4, reader.getNumImages(true));
        assertEquals(32, reader.getWidth(0));
    }

    @Test
    void thumbnailSheetHoldsTheGrid() throws Exception {
        File clip = writeClip();
        ThumbnailParams params = new ThumbnailParams();
        params.width = 200;
        // Source and output are the same file, so the sheet is written beside the clip.
        params.sourceFile = params.outputFile = clip;
        params.sourceName = "png";
        params.columns = params.rows = 2;
        params.spacing = params.margin = 10;
        params.showName = params.showTimes = true;
        params.fontName = "Monospaced";
        params.fontSize = 12;
        params.offsetX = -1;
        params.textColor = 0xFF000000;
        ThumbnailJob job = new ThumbnailJob();
        job.writeTo(new DataWriter(new java.io.ByteArrayOutputStream()), params);
        assertTrue(job.execute(strings));
        BufferedImage sheet = ImageIO.read(new File(job.getSummary()));
        assertEquals(200, sheet.getWidth());
        // Cells are (200 - 30) / 2 = 85 wide; the last one ends 10 from the right edge, on white.
        assertEquals(0xFFFFFFFF, sheet.getRGB(195, sheet.getHeight() - 20));
        // x = 150 lies inside the second cell, 105 to 190, which must hold a drawn frame.
        assertTrue(sheet.getRGB(150, sheet.getHeight() - 30) != 0xFFFFFFFF);
    }

    private static EncoderSettings settings(File source, String container) {
        EncoderSettings settings = new EncoderSettings();
        // One file serves as both output and temp, and the title carries the container name.
        settings.outputFile = settings.tempFile = source;
        settings.title = container;
        // both streams copied as they are
        settings.channels = settings.endTime = Integer.MIN_VALUE;
        return settings;
    }

    @Test
    void cutJoinsTheMarkedSpansWithTheirSound() throws Exception {
        EncoderSettings settings = settings(writeClip(), "mkv");
        settings.header.add(new Triple(10904, 0, null));
        settings.header.add(new Triple(1, 97, null));
        settings.header.add(new Triple(0, 118, null));
        // Two spans, paired by list position: A 200 to B 600, and A 1200 to B 1400.
        settings.metadata = markers(new long[] {200, 1200}, new long[] {600, 1400});
        MatroskaTrackTask job = new MatroskaTrackTask();
        job.writeTo(new DataWriter(new java.io.ByteArrayOutputStream()), settings);
        assertTrue(job.execute(strings));
        FfmpegGrabber joined = new FfmpegGrabber(job.getSummary());
        joined.reset();
        int pictures = 0;
        long samples = 0;
        FrameBuffer frame;
        // configure returns the next frame, video or audio, and null at the end of the file.
        while ((frame = joined.configure(true, true, false, false, false)) != null) {
            if (frame.video != null)
                pictures++;
            else if (frame.audio != null)
                samples += frame.audio[0].remaining();
        }
        // 200 to 600 and 1200 to 1400 ms, both ends kept: 11 and 6 pictures, and the sound packets
        // of 1024 samples that start in the spans: 3 and 1.
        assertEquals(17, pictures);
        // the second span follows the first at once: the file lasts 0.7 s, not a cut file more
        assertTrue(joined.scale(1000L) < 1000L, String.valueOf(joined.scale(1000L)));
        // Only the first plane is counted, so the four kept packets give at least 4 * 1024
        // samples.
        assertTrue(samples >= 4096, String.valueOf(samples));
        joined.release();
    }

    @Test
    void subRipStreamGoesToAnSrtFile() throws Exception {
        File srt = dir.resolve("subs.srt").toFile();
        // Two cues with LF line ends. The second cue's timing and text must come back out
        // unchanged.
        Files.writeString(srt.toPath(), "1\n00:00:00,500 --> 00:00:01,000\nFirst line\n\n2\n00:00:01,200 --> 00:00:01,800\nSecond line\n");
        File clip = dir.resolve("subs.mkv").toFile();
        // The clip and the SRT file are muxed into subs.mkv, and 0 is the success result this test
        // requires.
        assertEquals(0, new Remuxer().mergeFiles(new String[] {writeClip().getPath(), srt.getPath()}, new int[] {0, 0},
                new boolean[2], clip.getPath(), null, null));
        EncoderSettings settings = settings(clip, "mkv");
        settings.header.add(new Triple(1, 115, null));
        SubtitleExtractTask job = new SubtitleExtractTask();
        job.writeTo(new DataWriter(new java.io.ByteArrayOutputStream()), settings);
        assertTrue(job.execute(strings));
        // A SubRip stream is extracted with the .srt suffix.
        assertTrue(job.getSummary().endsWith(".srt"), job.getSummary());
        String text = new String(Files.readAllBytes(new File(job.getSummary()).toPath()), StandardCharsets.UTF_8);
        // Line ends inside the cue stay LF, as in the input.
        assertTrue(text.contains("00:00:01,200 --> 00:00:01,800\nSecond line"), text);
    }

    @Test
    void fileInfoNamesTheStreams() throws Exception {
        File clip = writeClip();
        // The probe is reset before use and released after writeFileInfo has read from it.
        FfmpegMediaInfo probe = new FfmpegMediaInfo(clip);
        probe.reset();
        String text = MediaInfoTask.writeFileInfo(probe, strings, probe.scale(1000L), clip.length(), true, clip.getName(),
                true, false, true, false, new TextBuffer()).toString();
        probe.release();
        assertTrue(text.startsWith("clip.mkv"), text);
        assertTrue(text.contains("Duration: 00:00:02"), text);
        // The size line shows width by height and the frame rate: 64x48 at 25.
        assertTrue(text.contains("Video: mpeg4") && text.contains("Size: 64x48@25"), text);
        assertTrue(text.contains("Audio: pcm_s16le") && text.contains("Channels: 2"), text);
    }

    @Test
    void newTrackHoldsACopyOfTheStreamPerMarkerPair() throws Exception {
        // Headless mode lets the controller and its screen be built without a display.
        System.setProperty("java.awt.headless", "true");
        Effect.loadEffects();
        MessageController controller = new MessageController(strings);
        ImageLabel label = new ImageLabel();
        label.createItem(null, writeClip());
        // Tag 3 is the value the library strip gives the clip in LibraryAddTest.
        label.tag = Integer.valueOf(3);
        FilePreviewer library = controller.screen.getWorkspace().getMainMenu().getBrowser().getPreviewer();
        library.add(label, -1);
        library.open(label);
        // The press of button 111 puts the opened clip on the timeline, where track 0 then holds
        // its stream.
        new ImageButton().createItem(controller, Integer.valueOf(111)).onPress(0, -1, -1);
        ViewGroup timeline = controller.screen.getTopPage().getStatusPanel().getTrack().getViewGroup();
        MediaStream video = (MediaStream) timeline.get(0).getNodes().get(0);
        ScaleNumber bar = controller.screen.getTopPage().getVideoPanel().getDocument().getBottomLayer();
        // A range of 2000 covers the two-second clip, so every marker fits on the bar.
        bar.setRange(2000L, false, false);
        // Markers are added out of time order (A 1200, B 1400, A 200, B 600), and the copies
        // follow that order rather than time.
        for (long[] mark : new long[][] {{1200, -5452717}, {1400, -13792021}, {200, -5452717}, {600, -13792021}}) {
            bar.setValue(mark[0], 0, false, false);
            bar.addCurrent(Integer.valueOf((int) mark[1]));
        }
        // A fresh container lets the page act at once and add the new track.
        new MetadataExport().attachWithParent(new FocusContainer(), controller, video, null);
        // The new track comes below the stream's, with the 1200-1400 and 200-600 ms parts back to
        // back; choosing its first copy, whose part starts past its length, goes through.
        ObjectList copies = timeline.get(1).getNodes();
        assertEquals(2, copies.size());
        Environment first = (Environment) copies.get(0), second = (Environment) copies.get(1);
        // The first copy takes source 1200 for 200 ms.
        assertEquals(1200, first.getStart());
        assertEquals(200, first.getLength());
        // The second copy sits on the timeline at 200, straight after the first copy's 200 ms, and
        // takes source 200 for 400 ms.
        assertEquals(200, second.timestamp);
        assertEquals(200, second.getStart());
        assertEquals(400, second.getLength());
    }

    @Test
    @Timeout(60)
    void soundStreamIsConvertedWithItsCodecCopiedOnceMarked() throws Exception {
        System.setProperty("java.awt.headless", "true");
        File sound = dir.resolve("sound.wav").toFile();
        // Width and height 0 with one channel writes a sound-only file.
        SizedDescriptor out = new SizedDescriptor(sound.getPath(), 0, 0, 1);
        out.audioEncoder = "pcm_s16le";
        out.sampleRate = 8000;
        out.begin();
        // 50 blocks of 320 samples at 8000 Hz make two seconds.
        for (int i = 0; i < 50; i++)
            out.writeSamples(8000, 1, new Buffer[] {FloatBuffer.wrap(new float[320])});
        out.close();
        CodecSupport.initCodecs();
        MessageController controller = new MessageController(strings);
        // Mode 2 opens the sound file into the library preview before button 111 adds it to the
        // track.
        controller.screen.getWorkspace().getMainMenu().getBrowser().getPreviewer().openFileForMode(sound, null, false, 2);
        new ImageButton().createItem(controller, Integer.valueOf(111)).onPress(0, -1, -1);
        NodeGroup track = controller.screen.getTopPage().getStatusPanel().getTrack().getViewGroup().get(0);
        track.eventHandler.updateEditor();
        MediaStream stream = (MediaStream) track.getNodes().get(0);
        // the page in its dialog, on Between marks A and B and the codec on Copy
        FocusContainer dialog = new FocusContainer(), page = new FocusContainer();
        // The page reads its output file from a FileTextField in its dialog, here set to the sound
        // file.
        dialog.add(page, -1).add(new FileTextField(1, null).selectFile(sound), -1);
        CodecOptionsPage convert = new CodecOptionsPage();
        convert.attach(page, controller, stream);
        // Without markers, the page refuses with this exact message.
        UnsupportedOperationException unmarked = assertThrows(UnsupportedOperationException.class,
                () -> convert.attachWithParent(page, controller, stream, null));
        assertEquals("Set markers first", unmarked.getMessage());
        ScaleNumber bar = controller.screen.getTopPage().getVideoPanel().getDocument().getBottomLayer();
        bar.setValue(400L, 0, false, false);
        bar.addCurrent(Integer.valueOf(-5452717));
        bar.setValue(1200L, 0, false, false);
        bar.addCurrent(Integer.valueOf(-13792021));
        // The job directory's file count is taken first, so the loop below can wait for the new
        // job file to go.
        File[] before = JobQueue.getJobDir(strings).listFiles();
        convert.attachWithParent(page, controller, stream, null);
        // the job queue runs the cut, then deletes the job's file
        JobQueue jobs = controller.screen.getTopPage().getAudioPanel().controlPanel;
        jobs.start(-1, true);
        // Waits until the count falls back. The 60 s timeout stops the test if it never does.
        while (JobQueue.getJobDir(strings).listFiles().length > before.length)
            Thread.sleep(100);
        jobs.stop(true);
        MediaDemuxer cut = new MediaDemuxer();
        // The output is found by its sound_0_ prefix and .wav suffix beside the source.
        cut.open(dir.toFile().listFiles((d, name) -> name.startsWith("sound_0_") && name.endsWith(".wav"))[0].getPath());
        // The copied codec keeps PCM S16LE.
        assertEquals(avcodec.AV_CODEC_ID_PCM_S16LE, cut.getCodecId(0));
        // 400 to 1200 ms, within a sound packet of 1024 samples (128 ms)
        assertEquals(800, cut.formatContext.duration() / 1000, 130);
    }

    /** A 32x16 archive at 25 fps, as the timeline export writes one, with a page at each key. */
    private File writeArchive(String name, long... keys) throws Exception {
        File file = dir.resolve(name).toFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a 32x16 archive at 25 fps that CompressedArchiveReader reads back below.
            BaseEncoder encoder = CodecSupport.createEncoder(false, false, out, 32, 16, 25f, 1);
            int[] pixels = new int[32 * 16];
            for (long key : keys) {
                // Pixel 7 carries the key, so each page can be told apart after decoding.
                pixels[7] = (int) key;
                encoder.encode(key, pixels);
            }
            encoder.close();
        }
        return file;
    }

    @Test
    void archiveExportOntoASubReadersFileLeavesThatFileWhole() throws Exception {
        // The first archive has three pages and the second two.
        File first = writeArchive("a.v2pLFN", 0, 40, 80), second = writeArchive("b.v2pLFN", 0, 40);
        long length = second.length();
        CompressedArchiveReader reader = new CompressedArchiveReader(first.getPath()), sub = new CompressedArchiveReader(second.getPath());
        // The export targets the file the sub reader reads. It must throw, and the length check
        // below proves that file was not cut short.
        assertThrows(UnsupportedOperationException.class,
                () -> reader.exportRange(-1, -1, new CompressedArchiveReader[] {sub}, second.getPath(), false));
        reader.close();
        sub.close();
        assertEquals(length, second.length());
    }

    @Test
    void archiveStreamExtractedAsArchiveOpensAgain() throws Exception {
        EncoderSettings settings = settings(writeArchive("a.v2pLFN", 0, 40, 80), "v2pLFN");
        settings.header.add(new Triple(0, 118, null));
        SubtitleExtractTask job = new SubtitleExtractTask();
        job.writeTo(new DataWriter(new ByteArrayOutputStream()), settings);
        assertTrue(job.execute(strings));
        CompressedArchiveReader copy = new CompressedArchiveReader(job.getSummary());
        assertEquals(3, copy.getPageCount());
        // position selects page 2, written at key 80. The mask drops the alpha byte, so only the
        // stored 80 is compared.
        copy.position = 2;
        assertEquals(80, copy.decodeRow(null)[7] & 0xFFFFFF);
        copy.close();
    }

    @Test
    void archiveExportPutsTheSubReadersFramesAfterTheCopiedRange() throws Exception {
        CompressedArchiveReader reader = new CompressedArchiveReader(writeArchive("a.v2pLFN", 0, 40, 80, 120).getPath());
        CompressedArchiveReader[] subs = {new CompressedArchiveReader(writeArchive("b.v2pLFN", 0, 40).getPath()),
                new CompressedArchiveReader(writeArchive("c.v2pLFN", 0, 40).getPath())};
        File joined = dir.resolve("joined.v2pLFN").toFile();
        // pages 1 and 2 (40 and 80 ms) start at 0, then each two-frame file follows at 25 fps
        reader.exportRange(1, 2, subs, joined.getPath(), false);
        reader.close();
        for (CompressedArchiveReader sub : subs)
            sub.close();
        CompressedArchiveReader copy = new CompressedArchiveReader(joined.getPath());
        long[] keys = new long[copy.getPageCount()];
        for (int i = 0; i < keys.length; i++)
            keys[i] = copy.getEntryOffset(i);
        copy.close();
        // Six pages 40 ms apart: two from the copied range at 0 and 40, then 80 and 120 from b,
        // then 160 and 200 from c.
        assertArrayEquals(new long[] {0, 40, 80, 120, 160, 200}, keys);
    }
}
