package lib;

import java.io.File;
import java.io.IOException;

/**
 * Describes a batch of asynchronous file processing operations.
 * <p/>
 * Instances are serialized to local files for persistence.
 */
public abstract class Job2
{
	/**
	 * Written by JobQueue.dispatch and read by the worker loop, hence volatile.
	 */
	public volatile boolean active = false;
	public volatile boolean alive = true;
	private final boolean retry = false;
	private JobQueue owner;
	/**
	 * Holds the id from init, which with the time names the job file. Loaded jobs hold 0.
	 */
	int type;
	String title;
	String message;
	File file;
	long timestamp;

	/**
	 * Sets up the owner, id, time, title, message and file of the job.
	 *
	 * @param host the host
	 */
	final void init(JobQueue host, int id, long stamp, String name, String info, File file)
	{
		this.owner = host;
		this.type = id;
		this.timestamp = stamp;
		this.title = name;
		this.message = info;
		this.file = file;
	}

	public void activate()
	{
		active = true;
	}

	public void deactivate()
	{
		active = false;
	}

	/**
	 * Only clears alive. JobQueue checks it before and after execute.
	 */
	public void cancel()
	{
		alive = false;
	}

	protected abstract int getType();

	protected int getSortKey()
	{
		return -1;
	}

	protected abstract String getSummary();

	/**
	 * writeTo and readFrom must agree on layout. readFrom starts right after the type byte.
	 */
	protected abstract void writeTo(DataWriter out, Object... parameters);

	protected abstract void readFrom(DataReader inp);

	/**
	 * Returns true when the job is done. With false it stays at the head of the queue.
	 */
	protected abstract boolean execute(LocalizedResources texts) throws IOException, InterruptedException;
}
