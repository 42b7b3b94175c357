package lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class TranscribeJobTest {
	@Test
	void progressSplitsPreparationAndTranscription() {
		TranscribeJob job = new TranscribeJob();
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
		assertEquals(Boolean.FALSE, job.call(0, 1L, 2L));
	}
}
