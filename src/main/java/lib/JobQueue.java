/*
 * Runs file-processing jobs one at a time on a service thread. Each submitted job is saved to a
 * file in a job directory under the temp directory so it can be reloaded later. submit writes a
 * header (version, time, title, message, type code) and the job's own data, then queues the job;
 * loadSavedJobs reads those files back using the same type codes. run executes the head job and
 * moves it to the finished list, or to the failed map with its error, deleting its file in both
 * cases. showJobs builds a dialog from these three collections, and dispatch handles the dialog's
 * buttons.
 */
package lib;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An asynchronous job scheduler and executor (a task queue).
 * <p/>
 * Implements {@link Listener} for handling dialog events.
 */
public class JobQueue extends ServiceThread implements Listener
{
	/**
	 * Shared by every queue and incremented before use, so the first submitted job gets id 1.
	 */
	private static AtomicInteger nextId = new AtomicInteger(0);
	/**
	 * Pending jobs in submission order; run executes the head.
	 */
	private final ConcurrentDeque queue = new ConcurrentDeque(true, Integer.MAX_VALUE);
	private final QueueList finishedJobs = new QueueList(true, 0);
	/**
	 * Maps each failed or cancelled job to the exception that ended it; showJobs reads the entries
	 * as pairs.
	 */
	private final ListMap failedJobs = new ListMap();
	final MessageController host;
	public final AudioSettingsPanel context;
	public ContainerNode jobsView;
	public FileToggleButton detailView;
	/** The video options chosen when the saved jobs were loaded. */
	Object primaryValue, secondarySelection;

	/**
	 * Reads the temp directory name from the app config, falling back to the relative name "temp".
	 */
	private static String tempDirectoryName()
	{
		return (String) JsonConfigLoader.lookupOrDefault("app", "temp_directory", "temp");
	}

	/**
	 * Tries the configured name relative to the working directory first, then the same name under
	 * the config directory. Throws UnsupportedOperationException with a localized message if
	 * neither is writable.
	 */
	public static File getTempDir(LocalizedResources strings)
	{
		File directory;
		if (!(directory = new File(tempDirectoryName())).canWrite())
		{
			/* Store temp files beside the configuration files. */
			directory = new File(JsonConfigLoader.getConfigDirectory(),
					tempDirectoryName());
		}
		if (!directory.canWrite())
		{
			throw new UnsupportedOperationException(directory.getAbsolutePath() + "\n" +
					strings.getString(1_000_015, null));
		}
		// 10485760 bytes is 10 MiB; the check runs on every call, so any temp path lookup can fail
		// once the disk fills.
		if (directory.getFreeSpace() < 10485760L)
		{
			throw new UnsupportedOperationException(directory.getAbsolutePath() + "\n" +
					strings.getString(1_000_016, null));
		}
		return directory;
	}

	public static String tempPath(LocalizedResources strings, String fileName)
	{
		return PathUtils.join(File.separatorChar,
				getTempDir(strings).getAbsolutePath(), fileName);
	}

	/**
	 * Deletes only files ending in .temp; the job subdirectory and other files stay, and a failed
	 * delete is ignored.
	 */
	public static void clearTempFiles(LocalizedResources strings)
	{
		for (File tempFile : getTempDir(strings).listFiles())
		{
			if (tempFile.getName().endsWith(".temp"))
			 tempFile.delete();
		}
	}

	/**
	 * Initializes a job queue.
	 * 
	 * @param player  the media player host
	 * @param audioView  the audio control component
	 */
	public JobQueue(MessageController player, AudioSettingsPanel audioView)
	{
		this.host = player;
		this.context = audioView;
	}

	/**
	 * Adds the job title and then a row of buttons. The row has a disabled number showing the job
	 * type, a second one for the sort key only when it is 0 or more, a toggle only when
	 * actionLabel is positive, and an action button only when actionIcon is positive. An info
	 * button is always added. The toggle and action buttons carry the job as tag; the info button
	 * carries {job, selectionText}, which dispatch reads under id 1223.
	 */
	private void addJobRow(MenuDialog dialog, Job2 job, MessageController s, int actionLabel,
			boolean activeStatus, int actionIcon, String forward, int actionIcon2, int removeIcon,
			String message, String selectionText)
	{
		FocusContainer buttons = new FocusContainer();
		dialog.add(new TextLabel().setText(job.title, true, true), -1);
		dialog.add(buttons, -1);
		buttons.layout = new FlowLayout((byte) 1);
		buttons.add(new SliderNumber().setValue(job.getType()).setEnabled(
				false, false, false), -1);
		if (job.getSortKey() >= 0)
		 buttons.add(new SliderNumber().setValue(job.getSortKey()).setEnabled(
		  false, false, false), -1);
		if (actionLabel > 0)
		 UiHelpers.addToggle(this, s.strings, "play-circled.png", buttons, "pause-circled.png",
		  activeStatus, actionLabel).tag = job;
		if (actionIcon > 0)
		{
			Action action = UiHelpers.addDefaultButton(this, s.strings, forward, buttons, actionIcon);
			action.tag = job;
			action.setTooltip(s.strings.getString(actionIcon2, null));
		}
		Action info = UiHelpers.addDefaultButton(this, s.strings, "info.png", buttons, removeIcon);
		info.tag = new Object[] {job, selectionText};
		info.setTooltip(message);
	}

	/**
	 * Opens a panel which displays all pending, completed and failed tasks.
	 *
	 * @param confirms  a button that was activated
	 */
	public final void showJobs(Action confirms)
	{
		// Clears the marker that failJob raises before building the dialog.
		setBusyCursor(false);
		MenuDialog dialog = new MenuDialog();
		dialog.layout = new FlowLayout((byte) 19);
		// Failed jobs come first, with the error text as tooltip. Their info button uses id 1206,
		// which dispatch ignores, so a null selection text is never read.
		for (Pair error : (Iterable<Pair>) failedJobs.entrySet())
		{
			addJobRow(dialog, (Job2) error.first, host, -1,
					false, 1_202, "no.png", 1_214, 1_206,
					host.strings.getString(1_205, null) + ": " +
							UiHelpers.describeError((Throwable) error.second), null);
		}
		// Finished jobs get action 1201 to drop them from the list, and their summary is the path
		// used by info id 1223.
		for (Job2 job : (Iterable<Job2>) finishedJobs.asIterable())
		{
			addJobRow(dialog, job, host, -1,
					false, 1_201, "yes.png", 1_214, 1_223,
					host.strings.getString(1_206, null) + " " +
							Conversions.formatDateTimeNow(job.timestamp) + "\n" +
							job.getSummary(), job.getSummary());
		}
		// Pending jobs get the pause toggle (1021), shown toggled when the job is not active, and
		// a cancel button (1204). Their message, which submit sets to the work directory path, is
		// the info selection text.
		for (Job2 job : (Iterable<Job2>) queue.asIterable())
		{
			addJobRow(dialog, job, host, 1_021,
					!job.active, 1_204, "trash.png", 1_204, 1_223,
					host.strings.getString(1_206, null) + " " +
							Conversions.formatDateTimeNow(job.timestamp) + "\n" +
							job.message, job.message);
		}
		// With no rows at all, the dialog shows a placeholder text instead.
		if (dialog.childCount() == 0)
		 dialog.add(new PlainTextBoxButton()
				 .setText(host.strings.getString(1_022, null), true, true), -1);
		dialog.add(new Separator(1), -1);
		TextButton button;
		(button = new TextButton()).withAlignment(2);
		button.setText(host.strings.getString(1_203, null), true, true);
		// The bottom button closes the dialog through RefreshListener.
		button.createItem(new RefreshListener(this, dialog), null);
		dialog.add(button, -1);
		dialog.showAt(confirms, -1, 0, true);
	}

	/**
	 * Sets the level meter's normal color to a fixed value when busy, or back to 0; failJob raises
	 * this marker and showJobs clears it.
	 */
	private void setBusyCursor(boolean busy)
	{
		if (busy)
		 context.getLevelMeter().style.setNormalColors(1193046, 0xFFFF0000);
		else
		 context.getLevelMeter().style.setNormalColors(1193046, 0);
	}

	/**
	 * Adds a job to the queue.
	 *
	 * @param job  a given job object
	 */
	private void enqueue(Job2 job)
	{
		// The size is read before the offer so the meter shows the new count; for example, 2
		// queued becomes "3". The meter then blinks.
		int jobs = queue.size();
		queue.offer2(job);
		context.getLevelMeter().setText(Integer.toString(jobs + 1), true, true);
		UiHelpers.startBlink(context.getLevelMeter());
	}

	/**
	 * Adds a job to the failed list.
	 *
	 * @param job   a given job object
	 * @param error a given exception object
	 */
	private void failJob(Job2 job, Exception error)
	{
		// Records the job with its error and deletes its saved file so it is not reloaded. Callers
		// take the job off the queue first, so the count shown already excludes it.
		failedJobs.putEntry2(job, error);
		job.file.delete();
		// A failure while updating the meter is logged, so the marker is still raised.
		try
		{
			context.getLevelMeter().setText(Integer.toString(queue.size()), true, true);
		} catch (Exception ex)
		{
			BaseLogger.log((byte) 6, ex);
		}
		setBusyCursor(true);
	}

	/**
	 * Return the preferred directory for storing serialized jobs, under the
	 * temporary directory.
	 * 
	 * @param strings the current session
	 * @return the directory path as a runtime file object
	 */
	static final File getJobDir(LocalizedResources strings)
	{
		// Only loadSavedJobs creates this directory.
		return new File(getTempDir(strings), "job");
	}


	/**
	 * Schedules a job.
	 *
	 * @param jobClass  the runtime type of a new job object
	 * @param title the message to show for scheduling
	 * @param args  the parameters to serialize with the job
	 */
	public final void submit(Class jobClass, String title, Object... args)
	{
		try
		{
			// The class needs an accessible no-argument constructor; failures here reach the outer
			// catch and are rethrown unchanged.
			Job2 job = (Job2) jobClass.newInstance();
			int id = nextId.incrementAndGet();
			long timestamp = System.currentTimeMillis();
			// Ids start at 1 again at each start, so the time keeps a loaded job's file apart.
			File jobFile = new File(getJobDir(host.strings), timestamp + "-" + id + ".job");
			job.init(this, id, timestamp, title,
					host.fileLoader.workDir.getAbsolutePath(), jobFile);
			// The header order must match loadSavedJobs: version int, time long, title, message,
			// type code, then the job's own data.
			DataWriter w = new DataWriter(new BufferedOutputStream(new FileOutputStream(jobFile)));
			try
			{
				w.writeInt(CodecSupport.getVersionMajor());
				w.writeLong(timestamp);
				w.writeString(job.title);
				w.writeString(job.message);
				int type;
				// Codes 1 to 8 map classes to numbers that loadSavedJobs maps back, so a new job
				// class needs an entry in both places. Any other class throws
				// UnsupportedOperationException, and the partial file is then deleted.
				if (jobClass == ExportTask.class)
				 type = 1;
				else if (jobClass == GifEncoder2.class)
				 type = 2;
				else if (jobClass == ThumbnailJob.class)
				 type = 3;
				else if (jobClass == SubtitleExtractTask.class)
				 type = 4;
				else if (jobClass == MatroskaTrackTask.class)
				 type = 5;
				else if (jobClass == TranscribeJob.class)
				 type = 6;
				else if (jobClass == FileJob.class)
				 type = 7;
				else if (jobClass == ClipExporter.class)
				 type = 8;
				else
				 throw new UnsupportedOperationException();
				w.write(type);
				job.writeTo(w, args);
			} catch (Throwable t)
			{
				// On any failure the stream is closed and the partial file deleted before the
				// error is rethrown, so no truncated job is left to load.
				w.sink.close();
				jobFile.delete();
				throw t;
			}
			w.sink.close();
			// The job is queued only after its file is fully written and closed.
			enqueue(job);
		} catch (Throwable reason)
		{
			// sneakyThrow lets checked exceptions escape without a throws clause.
			throw sneakyThrow(reason);
		}
	}

	/**
	 * Continually executes jobs.
	 */
	@Override
	public void run()
	{
		try
		{
			LocalizedResources strings = host.strings;
			// The pause between finished jobs is read once per run, defaulting to 1000 ms.
			long sleepMillis = (Integer) JsonConfigLoader.lookupOrDefault("app", "job_sleep_milliseconds",
					1_000);
			while (isRunning())
			{
				// The head is taken and put back at the front, so it stays queued and visible in
				// the dialog while it runs. Success, cancellation and errors later remove it with
				// poll2. If execute returns false without throwing, the job stays at the head and
				// runs again on the next pass.
				Job2 job = (Job2) queue.pollTimeout(0L);
				queue.offerFirst(job);
				try
				{
					// A job cancelled from the dialog before it starts is failed with a localized
					// message instead of being run.
					if (!job.alive)
					{
						failJob((Job2) queue.poll2(), new InterruptedException(strings.getString(1_204, null)));
						continue;
					}
					if (job.execute(strings))
					{
						// A job cancelled while executing can still return true, so alive is
						// checked again before the job counts as finished.
						if (job.alive)
						{
							JobQueue o = this;
							Job2 job1 = job;
							o.finishedJobs.offer2((Job2) o.queue.poll2());
							job1.file.delete();
							o.context.getLevelMeter().setText(Integer.toString(o.queue.size()), true, true);
							UiHelpers.startBlink(o.context.getLevelMeter());
							try
							{
								// The pause follows each finished job; an interrupt restores the
								// flag and leaves the loop.
								Thread.sleep(sleepMillis);
							} catch (InterruptedException stop)
							{
								Thread.currentThread().interrupt();
								break;
							}
						} else
						{
							failJob((Job2) queue.poll2(), new InterruptedException(strings.getString(1_204, null)));
						}
					}
				} catch (IOException reason)
				{
					// IOExceptions are logged as their described text and other exceptions as the
					// exception itself; both fail the head job and the loop goes on.
					BaseLogger.log((byte) 4, UiHelpers.describeError(reason));
					failJob((Job2) queue.poll2(), reason);
				} catch (Exception reason)
				{
					BaseLogger.log((byte) 4, reason);
					failJob((Job2) queue.poll2(), reason);
				}
			}
		} catch (Exception unused)
		{
		}
	}

	@Override
	public final String threadName()
	{
		return JobQueue.class.getName();
	}

	/**
	 * Executes a selected job action.
	 *
	 * @param result    the event result code
	 * @param confirms  the activated action
	 * @param tag    the {@link Integer} action identifier
	 */
	@Override
	public final void dispatch(int result, Object confirms, Object tag)
	{
		// Handles the buttons built by addJobRow. The tag is the control id given when the button
		// was created, and item.tag holds the job or {job, selection text}. Removing a finished or
		// failed job closes the dialog and returns at once.
		Action candidate = (Action) confirms;
		Integer control = (Integer) tag;
		Action item = candidate;
		JobQueue u = this;
		MenuDialog panel = (MenuDialog) WidgetUtils.getAncestor(item, 2);
		switch (control)
		{
			case 1_206:
				break;
			case 1_201:
			{
				u.finishedJobs.remove((Job2) item.tag);
				panel.close(false);
				return;
			}
			case 1_202:
			{
				u.failedJobs.remove((Job2) item.tag);
				panel.close(false);
				return;
			}
			case 1_223:
			{
				Object[] pair = (Object[]) item.tag;
				// Queries the anchor with code 3 and the parent directory of the stored selection
				// path.
				WidgetUtils.getAnchor(item).query(3, new File((String) pair[1]).getParent());
				break;
			}
			case 1_021:
				// A toggled button resumes the job, and an untoggled one pauses it.
				if (((Flagged) item).isChecked())
				 ((Job2) item.tag).deactivate();
				else
				 ((Job2) item.tag).activate();
				break;
			case 1_204:
				((Job2) item.tag).cancel();
				panel.close(false);
				break;
			default:
				// Any id not listed above throws IllegalArgumentException naming it.
				throw new IllegalArgumentException(String.valueOf(control));
		}
		// A dialog left with at most one child is closed.
		if (panel.childCount() <= 1)
		 panel.close(false);
	}

	/**
	 * Loads all jobs serialized in the job directory.
	 *
	 * @param strings  the current session
	 */
	void loadSavedJobs(LocalizedResources strings) throws FileNotFoundException
	{
		File directory;
		// Creates the job directory if it is missing, then reads each .job file in the order
		// PatternFilter gives.
		if (!(directory = getJobDir(strings)).exists())
		 directory.mkdirs();
		File[] saved;
		ArrayUtils.sortObjects(saved = directory.listFiles(), new PatternFilter());
		for (File file : saved)
		{
			if ("job".equals(PathUtils.getExtension(file.getName())))
			{
				try
				{
					Job2 job;
					DataReader r = new DataReader(new BufferedInputStream(new FileInputStream(file)));
					try
					{
						// Reads the header in the order submit wrote it.
						int version = r.readInt();
						long timestamp = r.readLong();
						String title = r.readString(0);
						String message = r.readString(0);
						switch (r.read()) {
						case 1:
							job = new ExportTask();
							break;
						case 2:
							job = new GifEncoder2();
							break;
						case 3:
							job = new ThumbnailJob();
							break;
						case 4:
							job = new SubtitleExtractTask();
							break;
						case 5:
							job = new MatroskaTrackTask();
							break;
						case 6:
							job = new TranscribeJob();
							break;
						case 7:
							job = new FileJob();
							break;
						case 8:
							job = new ClipExporter();
							break;
						default:
							throw new UnsupportedOperationException();
						}
						// Loaded jobs get id 0, the stored time and the file they came from, so
						// finishing or failing them deletes that file.
						job.init(this, 0, timestamp, title, message, file);
						// A file from an older major version is not parsed further; it goes
						// straight to the failed list, which deletes it.
						if (version < CodecSupport.getVersionMajor()) {
							failJob(job, new UnsupportedOperationException(strings.getString(1_000_007, null)));
						} else {
							job.readFrom(r);
							enqueue(job);
						}
					} finally
					{
						r.close();
					}
				} catch (Exception ex)
				{
					// A read error deletes the bad file and rethrows, which also stops loading the
					// remaining files.
					file.delete();
					throw ex;
				}
			}
		}
	}

	/* Rethrows a checked exception without declaring it. */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked, so the checked exception is thrown as is. The return type
		// only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
