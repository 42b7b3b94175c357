/*
 * Submits two jobs to a JobQueue that is never started, so each stays queued and is written as a
 * file in the job directory. A new MessageController with its own JobQueue then loads them back
 * and shows the count on its audio panel's level meter. The files are deleted after the test.
 */
package lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class JobQueueTest {
	/**
	 * Starts empty, so the cleanup deletes nothing if the test fails before the files are listed.
	 */
	private File[] saved = new File[0];

	@AfterEach
	void deleteJobFiles() {
		for (File file : saved)
			file.delete();
	}

	/** Jobs still queued when the program ends are listed again at the next start. */
	@Test
	void queuedJobsAreSavedAndLoadedAtNextStart() throws Exception {
		BitmapFactory.register(new GraphicsFactory());
		LocalizedResources strings = new LocalizedResources(new File("text/en_US.txt"));
		MessageController host = new MessageController(strings);
		// A queue that is not started: the program ends before it runs the jobs.
		JobQueue first = new JobQueue(host, host.screen.getTopPage().getAudioPanel());
		first.loadSavedJobs(strings);
		// The job directory must be empty before the jobs are submitted, so the two files counted
		// below come from these submits alone.
		assertEquals(0, JobQueue.getJobDir(strings).list().length);
		// Two markers, at 1000 and 3000, shared by both jobs.
		ObjectMap markers = new ObjectMap().putPair(-5452717, new ObjectList(1).append(Long.valueOf(1000)))
				.putPair(-13792021, new ObjectList(1).append(Long.valueOf(3000)));
		File in = new File("in.mp4"), out = new File("out");
		first.submit(ExportTask.class, "Still frames", new ExportParams(markers, new IntSize(64, 48), null,
				"png", 10102, 90, out, in, 25));
		first.submit(GifEncoder2.class, "GIF", new GifParams(markers, null, null, "gif", 10102, 0, out, in,
				25, 4.0, 0));
		saved = JobQueue.getJobDir(strings).listFiles();
		assertEquals(2, saved.length);

		MessageController next = new MessageController(strings);
		AudioSettingsPanel panel = next.screen.getTopPage().getAudioPanel();
		new JobQueue(next, panel).loadSavedJobs(strings);
		assertEquals("2", panel.getLevelMeter().getText());
		// Loading the jobs leaves their files in place.
		assertTrue(saved[0].exists() && saved[1].exists());
	}
}
