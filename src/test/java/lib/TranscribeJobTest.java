/*
 * Runs TranscribeJob in three ways. A synthesized tone and the generated tiny model go through the
 * native library and must yield an exact two-cue SRT. A WAV given as the model must fail with the
 * localized message. The job's progress and cancel hooks are also called directly, without audio.
 */
package lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TranscribeJobTest {
	private static final LocalizedResources STRINGS = new LocalizedResources(new File("text/en_US.txt"));

	@TempDir
	Path dir;

	/** 3.5 s of a 300 Hz tone, 16 kHz mono. */
	private File recording() throws Exception {
		// 56000 samples at 16000 Hz make 3.5 s, at 2 bytes per 16-bit sample.
		ByteBuffer pcm = ByteBuffer.allocate(2 * 56000).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < 56000; i++)
			pcm.putShort((short) (8000 * Math.sin(i * 2 * Math.PI * 300 / 16000)));
		File wav = dir.resolve("speech.wav").toFile();
		// The buffer is written as signed 16-bit little-endian mono PCM, the same layout the
		// ByteBuffer order produced.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.array()),
				new AudioFormat(16000, 16, 1, true, false), 56000), AudioFileFormat.Type.WAVE, wav);
		return wav;
	}

	/** The values in the order TranscribeTask submits them; custom params: one thread. */
	private static TranscribeJob job(File input, File model, File srt) {
		TranscribeJob job = new TranscribeJob();
		job.writeTo(new DataWriter(new ByteArrayOutputStream()), input.getPath(), 0, model.getPath(), "auto",
				0, false, false, 100, 50, 50, srt.getPath(), new ArrayMap().patch("n_threads", 1));
		return job;
	}

	@Test
	void transcribesWithTheNativeLibraryIntoAnSrtOfWhatWhisperReturned() throws Exception {
		// where the program unpacks the native jar (its temp folder at a start)
		System.setProperty("jna.tmpdir", new File("target").getAbsolutePath());
		assertTrue(WhisperTranscriber.loadNativeLib(CodecSupport.getPackageId()));
		File srt = dir.resolve("speech.srt").toFile();
		// The tiny model answers " Hello world" over 2 s per window and whisper then moves 2 s on,
		// so 3.5 s of audio gives cues at 0–2 s and 2–4 s. The expected file starts with a UTF-8
		// BOM and uses CRLF line ends.
		assertTrue(job(recording(), TinyWhisperModel.write(dir.resolve("tiny.bin").toFile()), srt).execute(STRINGS));
		assertEquals("\uFEFF1\r\n00:00:00,000 --> 00:00:02,000\r\n Hello world\r\n\r\n"
				+ "2\r\n00:00:02,000 --> 00:00:04,000\r\n Hello world\r\n\r\n",
				new String(Files.readAllBytes(srt.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	void aFileThatIsNoModelFailsWithTheProgramsMessage() throws Exception {
		File wav = recording();
		// The WAV stands in as the model path, so loading must throw IllegalArgumentException
		// carrying the text from STRINGS.
		assertEquals("The model file is not valid", assertThrows(IllegalArgumentException.class,
				() -> job(wav, wav, dir.resolve("speech.srt").toFile()).execute(STRINGS)).getMessage());
	}

	@Test
	void progressSplitsPreparationAndTranscription() {
		TranscribeJob job = new TranscribeJob();
		// A callback at 50 of 100 returns TRUE to continue and sets the type to 5; a later
		// on_progress of 50 must then give 55.
		assertEquals(Boolean.TRUE, job.call(0, 50L, 100L));
		assertEquals(5, job.getType());
		job.on_progress(null, null, 50, null);
		assertEquals(55, job.getType());
	}

	@Test
	void abortCallbackFollowsCancel() {
		TranscribeJob job = new TranscribeJob();
		AbortCallback abort = new AbortCallback(job);
		assertSame(WhisperBool.FALSE, abort.answer_abort(null));
		job.cancel();
		assertSame(WhisperBool.TRUE, abort.answer_abort(null));
		// Once cancel has run, the abort callback answers TRUE and call returns FALSE, so both
		// paths stop the work.
		assertEquals(Boolean.FALSE, job.call(0, 1L, 2L));
	}
}
