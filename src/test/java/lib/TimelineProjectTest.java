package lib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.bytedeco.ffmpeg.global.avutil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Imports library files onto the timeline through command 111, edits clips through the track
 * panel and saves and reloads the project, all headless.
 */
class TimelineProjectTest {
	@TempDir
	Path dir;

	private MessageController controller;

	@BeforeAll
	static void headless() {
		System.setProperty("java.awt.headless", "true");
		BitmapFactory.register(new GraphicsFactory());
		Effect.loadEffects();
	}

	private ViewGroup timeline() {
		if (controller == null) controller = new MessageController(new LocalizedResources(new File("text/en_US.txt")));
		return controller.screen.getTopPage().getStatusPanel().getTrack().getViewGroup();
	}

	/** Picks the file in the library as its label of the given kind does, then presses Import. */
	private void importFile(File file, int kind) {
		timeline();
		ImageLabel label = new ImageLabel();
		label.createItem(null, file);
		label.tag = Integer.valueOf(kind);
		FilePreviewer library = controller.screen.getWorkspace().getMainMenu().getBrowser().getPreviewer();
		library.add(label, -1);
		library.open(label);
		ImageButton importButton = new ImageButton();
		importButton.createItem(controller, Integer.valueOf(111));
		importButton.onPress(0, -1, -1);
	}

	/** Half a second of 64x48 video at 25 fps with stereo sound; frame i is grey i * 20. */
	private File writeClip(String name) throws Exception {
		File file = dir.resolve(name).toFile();
		SizedDescriptor out = new SizedDescriptor(file.getPath(), 64, 48, 2);
		out.videoEncoder = "mpeg4";
		out.audioEncoder = "pcm_s16le";
		out.sampleRate = 8000;
		out.begin();
		for (int i = 0; i < 12; i++) {
			out.setTimestamp(i * 40000L);
			ByteBuffer picture = ByteBuffer.allocate(64 * 48 * 4);
			Arrays.fill(picture.array(), (byte) (i * 20));
			out.writeFrame(64, 48, 32, 4, 64, avutil.AV_PIX_FMT_ARGB, new Buffer[] {picture});
			out.writeSamples(8000, 2, new Buffer[] {FloatBuffer.wrap(new float[320]), FloatBuffer.wrap(new float[320])});
		}
		out.close();
		return file;
	}

	private static String kinds(ViewGroup timeline) {
		StringBuilder kinds = new StringBuilder();
		for (int i = 0; i < timeline.childCount(); i++)
			kinds.append((char) ((Environment) timeline.get(i).getNodes().get(0)).getType());
		return kinds.toString();
	}

	@Test
	void importPutsEachKindOnItsTrack() throws Exception {
		File picture = dir.resolve("still.png").toFile();
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", picture);
		File subtitles = dir.resolve("subs.srt").toFile();
		Files.writeString(subtitles.toPath(), "1\n00:00:00,000 --> 00:00:01,000\nHello\n");
		importFile(writeClip("clip.mkv"), 3);
		assertEquals("va", kinds(timeline()));
		importFile(picture, 2);
		importFile(subtitles, 5);
		assertEquals("vait", kinds(timeline()));
		// A sound file: its one stream goes to the sound track.
		File sound = dir.resolve("speech.wav").toFile();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[16000]), new AudioFormat(8000, 16, 1, true, false), 8000),
				AudioFileFormat.Type.WAVE, sound);
		importFile(sound, 4);
		assertEquals("vaait", kinds(timeline()));
		assertEquals(500, ((Environment) timeline().get(0).getNodes().get(0)).getDuration(), 40);
		// A file of no importable kind is refused with the program's message.
		assertThrows(UnsupportedOperationException.class, () -> importFile(subtitles, 1));
	}

	@Test
	void importWithNothingSelectedIsRefused() {
		timeline();
		ImageButton importButton = new ImageButton();
		importButton.createItem(controller, Integer.valueOf(111));
		assertEquals("Nothing selected",
				assertThrows(UnsupportedOperationException.class, () -> importButton.onPress(0, -1, -1)).getMessage());
	}

	/** A button of the track's options dialog, as case 504 builds it, in a dialog that is shown. */
	private static TextButton dialogButton(Object... fields) {
		MenuDialog dialog = new MenuDialog();
		new FocusContainer().add(dialog, -1);
		TextButton button = new TextButton();
		button.tag = fields.length == 0 ? dialog : new Object[] {dialog, fields[0], fields[1], fields[2]};
		return button;
	}

	@Test
	void trimAndMoveThroughTheTrackPanel() throws Exception {
		importFile(writeClip("clip.mkv"), 3);
		ViewGroup timeline = timeline();
		ControlPanel panel = timeline.get(0).eventHandler;
		Environment video = (Environment) timeline.get(0).getNodes().get(0);
		TimeField position = new TimeField((byte) 0), start = new TimeField((byte) 0), end = new TimeField((byte) 0);
		position.setMillis(1000, false);
		start.setMillis(100, false);
		end.setMillis(300, false);
		panel.dispatch(0, dialogButton(position, start, end), Integer.valueOf(556));
		assertEquals(1000, video.timestamp);
		assertEquals(200, video.getLength());
		assertEquals(1200, video.getEndTime());
		// A start at or after the end is refused.
		start.setMillis(300, false);
		assertThrows(IllegalArgumentException.class, () -> panel.dispatch(0, dialogButton(position, start, end), Integer.valueOf(556)));
		// Moving the clip down puts it after the audio clip of the track below.
		panel.dispatch(0, dialogButton(), Integer.valueOf(517));
		assertEquals(1, timeline.childCount());
		assertEquals(video, timeline.get(0).getNodes().get(1));
		// The two clips share the row, each half of it.
		assertEquals(-50, ((Widget) timeline.get(0).getNodes().get(0)).prefWidth);
		assertEquals(-50, video.prefWidth);
	}

	/**
	 * The sound of a clip as the timeline's player sets it up (the clip's channels at 48000 Hz,
	 * the mix attached before the file is opened) reaches the mix, one block per millisecond.
	 */
	@Test
	void soundOfAClipPlaysIntoTheMix() throws Exception {
		WeightedBuffer mix = new WeightedBuffer(2, 48000);
		int[] blocks = {0};
		mix.setListener((code, samples, data) -> blocks[0]++, null);
		SeekablePlayer sound = new SeekablePlayer(writeClip("sound.mkv").getPath(), 1);
		sound.configureFull(null, 1, 2, 48000);
		sound.attach(mix, 1);
		sound.prepare();
		Thread player = new Thread(sound::run2);
		player.start();
		// At the end of the file the player pauses and waits.
		for (int i = 0; i < 500 && !sound.waiting && player.isAlive(); i++) Thread.sleep(10);
		sound.stop(true);
		player.join(1000);
		// Half a second of sound: about 480 blocks.
		assertTrue(blocks[0] > 400 && blocks[0] < 600, blocks[0] + " blocks");
	}

	/**
	 * A seek while the sound plays, as the timeline's player makes it (the mix set back under its
	 * lock): the player drops the block it was writing and writes from the target at once (it wrote
	 * the mix's empty blocks, in time, until the mix reached that block's time).
	 */
	@Test
	void soundSeekedWhilePlayingGoesOnFromTheTarget() throws Exception {
		int[] records = {0};
		WeightedBuffer mix = new WeightedBuffer(2, 48000) {
			protected void record(float[][] dst, IntObjectMap weights, float[][] master) {
				records[0]++;
			}
		};
		// Each block takes its millisecond, as the player's dispatch waits for its time.
		mix.setListener((code, samples, data) -> java.util.concurrent.locks.LockSupport.parkNanos(1000000L), null);
		SeekablePlayer sound = new SeekablePlayer(writeClip("sound.mkv").getPath(), 1);
		sound.configureFull(null, 1, 2, 48000);
		sound.attach(mix, 1);
		sound.prepare();
		Thread player = new Thread(sound::run2);
		player.start();
		Thread.sleep(300);
		synchronized (mix.pending) {
			sound.seekTo(0);
			mix.version = 0;
		}
		Thread.sleep(50);
		int before = records[0];
		Thread.sleep(50);
		int after = records[0];
		sound.stop(true);
		player.join(1000);
		assertTrue(after > before + 20, (after - before) + " blocks");
	}

	/** A seek while playing to before a later clip's subtitle returns at once (it waited for the cue's time). */
	@Test
	void seekWhilePlayingDoesNotWaitForALaterCue() throws Exception {
		File srt = dir.resolve("subs.srt").toFile();
		Files.writeString(srt.toPath(), "1\n00:00:00,100 --> 00:00:00,400\nFirst line\n");
		File clip = dir.resolve("subs.mkv").toFile();
		new Remuxer().mergeFiles(new String[] {writeClip("clip.mkv").getPath(), srt.getPath()}, new int[] {0, 0}, new boolean[2], clip.getPath(), null, null);
		importFile(clip, 3);
		for (int i = 0; i < timeline().childCount(); i++)
			((Environment) timeline().get(i).getNodes().get(0)).setRange(3000, 0, 480, true);
		PlaybackController preview = timeline().preview;
		preview.perform(304, null, new CheckBox().withChecked(true));
		Thread.sleep(200);
		long start = System.nanoTime();
		preview.player.seek(0, true);
		assertTrue(System.nanoTime() - start < 1000000000L);
	}

	/**
	 * Without a sound device the timeline's blocks of a millisecond take no time to write: the player
	 * waits for each block's time itself (a writer that also slept as long as each lasted slowed the
	 * clock to 0.85).
	 */
	@Test
	void soundWithoutADeviceTakesNoTime() {
		BlockWriter silent = Features.createWriter(new lib.AudioFormat(48000, 32, 2), null, 1000.0, 100);
		long start = System.nanoTime();
		for (int i = 0; i < 100; i++) silent.write(new float[2][48]);
		assertTrue(System.nanoTime() - start < 50000000L);
	}

	/** Two frames of sound shorter than a block both go into it (the second threw a buffer underflow). */
	@Test
	void shortFramesOfSoundFillTheBlockInTurn() {
		SeekablePlayer sound = new SeekablePlayer(dir.resolve("sound.mkv").toString(), 1);
		sound.configureFull(null, 1, 2, 48000);
		sound.attach(new WeightedBuffer(2, 48000), 1);
		for (int i = 0; i < 2; i++) {
			FrameBuffer frame = new FrameBuffer();
			frame.channels = 2;
			frame.audio = new Buffer[] {FloatBuffer.wrap(new float[20]), FloatBuffer.wrap(new float[20])};
			sound.writeAudio(frame, 0, 1);
		}
	}

	/** A second clip rebuilds the playing timeline at its position; the view keeps its frame. */
	@Test
	void playerViewKeepsItsFrameWhenTheTimelineIsRebuilt() throws Exception {
		importFile(writeClip("one.mkv"), 3);
		importFile(writeClip("two.mkv"), 3);
		assertNotNull(timeline().preview.getView().getRenderer().getImage());
	}

	/** A sound clip's player leaves its waveform shown and the layer detached; the timeline takes both back. */
	@Test
	void timelineShowsItsFrameAgainAfterAStreamsPlayer() throws Exception {
		importFile(writeClip("one.mkv"), 3);
		View view = timeline().preview.getView();
		view.getSurface().showScene(view.getSurface().getFirstLayer());
		view.getRenderer().setParent((ReaderHolder) null);
		controller.screen.getTopPage().getWorkspace().panel.refresh(timeline());
		view.redraw(0);
		assertTrue(view.getRenderer().visible);
		assertNotNull(view.getRenderer().getImage());
	}

	/** A clip's subtitle stream plays into the renderer that draws it over the picture. */
	@Test
	void subtitleStreamReachesItsRendererWhilePlaying() throws Exception {
		File srt = dir.resolve("subs.srt").toFile();
		Files.writeString(srt.toPath(), "1\n00:00:00,100 --> 00:00:00,400\nFirst line\n");
		File clip = dir.resolve("subs.mkv").toFile();
		new Remuxer().mergeFiles(new String[] {writeClip("clip.mkv").getPath(), srt.getPath()}, new int[] {0, 0}, new boolean[2], clip.getPath(), null, null);
		importFile(clip, 3);
		timeline().preview.perform(304, null, new CheckBox().withChecked(true));
		Thread.sleep(600);
		ContainerNode view = timeline().preview.getView().getRenderer();
		TextBuffer text = new TextBuffer(64);
		((AssRenderer) ((Pair) view.children.valueAt(0)).first).prepareText(250, text);
		assertTrue(text.toString().endsWith("First line"), text.toString());
	}

	/** Play after a Pause leaves a clip that ended before the Pause ended (it played again from its start and held the timeline's end). */
	@Test
	void playAfterAPauseLeavesAnEndedClipEnded() throws Exception {
		importFile(writeClip("one.mkv"), 3);
		importFile(writeClip("two.mkv"), 3);
		for (int i = 0; i < timeline().childCount(); i++) {
			Environment clip = (Environment) timeline().get(i).getNodes().get(0);
			if (clip.getFile().getName().equals("one.mkv")) clip.setRange(0, 0, 200, true);
		}
		PlaybackController preview = timeline().preview;
		preview.perform(304, null, new CheckBox().withChecked(true));
		Thread.sleep(400);
		preview.perform(304, null, new CheckBox().withChecked(false));
		preview.perform(304, null, new CheckBox().withChecked(true));
		int ended = 0;
		for (int i = 0; i < preview.player.tracks.size(); i++)
			if (((Environment) preview.player.tracks.elementAt(i)).getFile().getName().equals("one.mkv")) {
				assertTrue(((Track) preview.player.tracks.valueAt(i)).isPaused());
				ended++;
			}
		assertTrue(ended > 0);
	}

	/** A subtitle that waits for its time while Pause is pressed, longer than it had to wait, shows at its time after Play. */
	@Test
	void subtitleWaitingAcrossAPauseShowsAfterPlay() throws Exception {
		File srt = dir.resolve("subs.srt").toFile();
		Files.writeString(srt.toPath(), "1\n00:00:00,250 --> 00:00:00,450\nSecond line\n");
		File clip = dir.resolve("subs.mkv").toFile();
		new Remuxer().mergeFiles(new String[] {writeClip("clip.mkv").getPath(), srt.getPath()}, new int[] {0, 0}, new boolean[2], clip.getPath(), null, null);
		importFile(clip, 3);
		PlaybackController preview = timeline().preview;
		preview.perform(304, null, new CheckBox().withChecked(true));
		Thread.sleep(150);
		preview.perform(304, null, new CheckBox().withChecked(false));
		Thread.sleep(500);
		preview.perform(304, null, new CheckBox().withChecked(true));
		Thread.sleep(600);
		TextBuffer text = new TextBuffer(64);
		((AssRenderer) ((Pair) preview.getView().getRenderer().children.valueAt(0)).first).prepareText(350, text);
		assertTrue(text.toString().endsWith("Second line"), text.toString());
	}

	/** A Pause and Play while a subtitle waits for its time leave it to its time (it came when the wait began to end, early by the pause). */
	@Test
	void subtitleWaitingAcrossAShortPauseWaitsForItsTime() throws Exception {
		File srt = dir.resolve("subs.srt").toFile();
		Files.writeString(srt.toPath(), "1\n00:00:00,500 --> 00:00:00,700\nSecond line\n");
		File clip = dir.resolve("subs.mkv").toFile();
		new Remuxer().mergeFiles(new String[] {writeClip("clip.mkv").getPath(), srt.getPath()}, new int[] {0, 0}, new boolean[2], clip.getPath(), null, null);
		importFile(clip, 3);
		PlaybackController preview = timeline().preview;
		preview.perform(304, null, new CheckBox().withChecked(true));
		Thread.sleep(50);
		preview.perform(304, null, new CheckBox().withChecked(false));
		Thread.sleep(450);
		preview.perform(304, null, new CheckBox().withChecked(true));
		Thread.sleep(300);
		ContainerNode view = preview.getView().getRenderer();
		TextBuffer text = new TextBuffer(64);
		if (view.children.size() > 0) ((AssRenderer) ((Pair) view.children.valueAt(0)).first).prepareText(600, text);
		assertFalse(text.toString().endsWith("Second line"), text.toString());
		Thread.sleep(500);
		((AssRenderer) ((Pair) view.children.valueAt(0)).first).prepareText(600, text);
		assertTrue(text.toString().endsWith("Second line"), text.toString());
	}

	/** An effect added while the timeline plays reaches the layer that the view draws the clip with. */
	@Test
	void effectAddedWhilePlayingReachesTheView() throws Exception {
		importFile(writeClip("clip.mkv"), 3);
		timeline().preview.perform(304, null, new CheckBox().withChecked(true));
		Thread.sleep(300);
		Environment video = (Environment) timeline().get(0).getNodes().get(0);
		ColorMatrixFilter effect = new ColorMatrixFilter();
		video.effects.add(effect);
		timeline().preview.player.handleEvent(video, effect);
		IntObjectMap layers = timeline().preview.getView().layers;
		boolean drawn = false;
		for (int i = 0; i < layers.size; i++)
			if (layers.values[i] instanceof Decuple) {
				Decuple layer = (Decuple) layers.values[i];
				drawn |= ((ObjectList) layer.ninth).indexOf(effect) >= 0 || ((ObjectList) layer.tenth).indexOf(effect) >= 0;
			}
		assertTrue(drawn);
	}

	/** A subtitle clip compressed to twice its speed shows its cue of 100-400 ms at 100 ms also after its effects were taken again twice (each time added the compressor once more). */
	@Test
	void compressorMapsASeekOnceAfterTheEffectsAreTakenAgain() throws Exception {
		File srt = dir.resolve("subs.srt").toFile();
		Files.writeString(srt.toPath(), "1\n00:00:00,100 --> 00:00:00,400\nFirst line\n");
		File clip = dir.resolve("subs.mkv").toFile();
		new Remuxer().mergeFiles(new String[] {writeClip("clip.mkv").getPath(), srt.getPath()}, new int[] {0, 0}, new boolean[2], clip.getPath(), null, null);
		importFile(clip, 3);
		Environment subtitles = null;
		for (int i = 0; i < timeline().childCount(); i++)
			if (((Environment) timeline().get(i).getNodes().get(0)).getType() == 115) subtitles = (Environment) timeline().get(i).getNodes().get(0);
		SoftKneeCompressor compressor = new SoftKneeCompressor();
		compressor.gain = 2;
		subtitles.effects.add(compressor);
		Player player = timeline().preview.player;
		player.handleEvent(subtitles, compressor);
		player.handleEvent(subtitles, compressor);
		player.seek(100, false);
		TextBuffer text = new TextBuffer(64);
		((AssRenderer) ((Pair) timeline().preview.getView().getRenderer().children.valueAt(0)).first).prepareText(100, text);
		assertTrue(text.toString().endsWith("First line"), text.toString());
	}

	/** A new project drops the last one's subtitles, which were drawn over its clips. */
	@Test
	void newProjectDropsTheSubtitlesOfTheLast() throws Exception {
		File srt = dir.resolve("subs.srt").toFile();
		Files.writeString(srt.toPath(), "1\n00:00:00,000 --> 00:00:01,000\nHello\n");
		importFile(srt, 5);
		controller.project.newProject(timeline());
		assertEquals(0, timeline().preview.getView().getRenderer().children.size());
	}

	/** A timeline chosen anew (a new project, back from a clip's player) plays from its start, where the bar stands. */
	@Test
	void chosenTimelinePlaysFromItsStart() throws Exception {
		importFile(writeClip("one.mkv"), 3);
		Player player = timeline().preview.player;
		player.seek(300, false);
		controller.project.newProject(timeline());
		assertEquals(0, player.playbackTime);
	}

	/** Paused after playing, each click on the bar puts that time's frame in the clip's layer, also one before the last. */
	@Test
	void pausedSeekShowsTheFrameOfItsTime() throws Exception {
		importFile(writeClip("clip.mkv"), 3);
		PlaybackController preview = timeline().preview;
		preview.perform(304, null, new CheckBox().withChecked(true));
		Thread.sleep(300);
		preview.perform(304, null, new CheckBox().withChecked(false));
		IntObjectMap layers = preview.getView().layers;
		for (long at : new long[] {400, 100}) {
			preview.player.seek(at, false);
			for (int i = 0; i < layers.size; i++)
				if (layers.values[i] instanceof Decuple)
					assertEquals(at / 40 * 20, ((Bitmap) ((Decuple) layers.values[i]).second).convert(new int[1], 0, 1, 32, 24, 1, 1)[0] & 0xff, 8);
		}
	}

	/** A paused seek's frame of a trimmed clip carries its source time: it never moves the bar. */
	@Test
	void pausedSeeksLeaveTheBarWhereItWasSet() throws Exception {
		importFile(writeClip("clip.mkv"), 3);
		((Environment) timeline().get(0).getNodes().get(0)).setRange(0, 200, 480, true);
		PercentBar bar = (PercentBar) timeline().preview.getView().getController().getBottomLayer();
		bar.value = 40;
		for (int i = 0; i < 12; i++)
			timeline().preview.player.seek(40, false);
		assertEquals(40, bar.value);
	}

	/** A frame waiting for its time when Pause is pressed is not drawn: the clip at 500 ms stays hidden after a pause at 150 ms. */
	@Test
	void pauseDrawsNoFrameOfALaterTime() throws Exception {
		importFile(writeClip("clip.mkv"), 3);
		((Environment) timeline().get(0).getNodes().get(0)).setRange(500, 0, 480, true);
		PlaybackController preview = timeline().preview;
		preview.perform(304, null, new CheckBox().withChecked(true));
		Thread.sleep(150);
		preview.perform(304, null, new CheckBox().withChecked(false));
		Thread.sleep(700);
		IntObjectMap layers = preview.getView().layers;
		for (int i = 0; i < layers.size; i++)
			if (layers.values[i] instanceof Decuple)
				assertTrue(!Boolean.TRUE.equals(((Decuple) layers.values[i]).sixth));
	}

	/** A paused seek shows the subtitle that stands at its time, also one that began before it, in a clip trimmed from 200 ms. */
	@Test
	void pausedSeekShowsTheSubtitleStandingAtItsTime() throws Exception {
		File srt = dir.resolve("subs.srt").toFile();
		Files.writeString(srt.toPath(), "1\n00:00:00,100 --> 00:00:00,400\nFirst line\n");
		File clip = dir.resolve("subs.mkv").toFile();
		new Remuxer().mergeFiles(new String[] {writeClip("clip.mkv").getPath(), srt.getPath()}, new int[] {0, 0}, new boolean[2], clip.getPath(), null, null);
		importFile(clip, 3);
		for (int i = 0; i < timeline().childCount(); i++)
			((Environment) timeline().get(i).getNodes().get(0)).setRange(0, 200, 480, true);
		timeline().preview.player.seek(100, false);
		TextBuffer text = new TextBuffer(64);
		((AssRenderer) ((Pair) timeline().preview.getView().getRenderer().children.valueAt(0)).first).prepareText(150, text);
		assertTrue(text.toString().endsWith("First line"), text.toString());
	}

	/** A clip's player takes the layer without the timeline's subtitles, which it showed over the clip. */
	@Test
	void clipInThePlayerDropsTheTimelinesSubtitles() throws Exception {
		File srt = dir.resolve("subs.srt").toFile();
		Files.writeString(srt.toPath(), "1\n00:00:00,000 --> 00:00:01,000\nHello\n");
		importFile(writeClip("one.mkv"), 3);
		importFile(srt, 5);
		controller.screen.getTopPage().getWorkspace().select((Environment) timeline().get(0).getNodes().get(0), new ImageButton());
		assertEquals(0, timeline().preview.getView().getRenderer().children.size());
	}

	@Test
	void savedProjectLoadsBackEqual() throws Exception {
		importFile(writeClip("one.mkv"), 3);
		importFile(writeClip("two.mkv"), 3);
		File picture = dir.resolve("still.png").toFile();
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", picture);
		importFile(picture, 2);
		((Environment) timeline().get(0).getNodes().get(0)).setRange(500, 100, 400, true);
		File saved = dir.resolve("a.v2mx").toFile(), again = dir.resolve("b.v2mx").toFile();
		controller.project.save(saved, false, timeline());
		controller.project.newProject(timeline());
		assertEquals(0, timeline().childCount());
		controller.project.load(saved, timeline(), null, true, true);
		assertEquals(5, timeline().childCount());
		controller.project.save(again, false, timeline());
		assertArrayEquals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(again.toPath()));
		assertTrue(controller.project.file.equals(again.getAbsoluteFile()));
	}

	/** A clip moved to 400 ms that starts at 200 ms of its source: the bar at 300 ms holds its first frame, at 600 ms the source's 400 ms. */
	@Test
	void seekPutsAMovedAndTrimmedClipAtItsSourceTime() throws Exception {
		importFile(writeClip("clip.mkv"), 3);
		Environment video = (Environment) timeline().get(0).getNodes().get(0);
		video.setRange(400, 200, 480, true);
		Player player = timeline().preview.player;
		Track track = (Track) player.tracks.lookup(video);
		player.seek(300, false);
		assertEquals(200000, track.input.getDuration(), 40000);
		player.seek(600, false);
		assertEquals(400000, track.input.getDuration(), 40000);
	}
}
