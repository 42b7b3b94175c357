package lib;

/**
 * Loads serialized task objects saved on disk.
 */
public final class LoadThread extends Thread
{
	private JobQueue queue;
	private final ErrorHandler errorHandler;

	/**
	 * Initializes a thread.
	 * 
	 * @param host  the job queue to fill
	 * @param errorHandler  receives loading failures
	 */
	public LoadThread(JobQueue host, ErrorHandler errorHandler)
	{
		super();
		this.queue = host;
		this.errorHandler = errorHandler;
	}

	/**
	 * Loads all serialized jobs after a short delay.
	 */
	@Override
	public void run()
	{
		try
		{
			// Loading starts one second after the thread starts.
			Thread.sleep(1_000L);
			queue.loadSavedJobs(queue.host.strings);
		} catch (Exception reason)
		{
			// Any failure, including a bad job file, goes to the handler. Files after the failing
			// one are not loaded.
			errorHandler.handle(reason);
		}
	}
}
