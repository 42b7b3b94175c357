/*
 * Decouples callers from output: write copies each block into a bounded queue, and a daemon thread
 * started by start takes blocks off the queue and runs them through the inherited frame path.
 * Because needsPacing is false, a disabled writer never sleeps in BlockWriter.write. shutdown
 * stops the loop by clearing the flag and interrupting the thread.
 */
package lib;

public abstract class ThreadedWriter extends PacedWriter implements Runnable {
	private final QueueList buffer2;
	private Thread thread;
	private volatile boolean running = false;
	
	public ThreadedWriter(AudioFormat target, double timescale, int bufferMs) {
		super(target);
		// The queue holds timescale * bufferMs / 1000 blocks, rounded.
		this.buffer2 = new QueueList(false, (int) MathUtil.roundToLong(timescale * bufferMs / 1000.0));
	}
	public final boolean needsPacing() {
		return false;
	}
	public void start() {
		if (running) return;
		running = true;
		(thread = new Thread(this)).setDaemon(true);
		thread.setName(getClass().getSimpleName());
		LibUtils.setPriorityPercent(thread, 9);
		thread.start();
	}
	public void shutdown() {
		running = false;
		if (thread != null) thread.interrupt();
	}
	public void drain() {
		try {
			// Polls every millisecond until the queue is empty or the writer stops; an interrupt
			// ends the wait quietly.
			while (running) {
				if (buffer2.isEmpty()) break;
				Thread.sleep(1L);
			}
		} catch (InterruptedException e) {}
	}
	public void clear() {
		super.clear();
		buffer2.clear();
	}
	/** Called by the writing thread once its queue is empty, so nothing a writer gathered is held back. */
	protected void flush() {}
	public void run() {
		try {
			float[][] block = (float[][]) buffer2.pollTimeout(0L);
			while (running) {
				// The caller's write is overridden, so super.write is what converts a block to
				// frames.
				if (isEnabled()) super.write(block, block.length, 0, block[0].length);
				if (buffer2.isEmpty()) flush();
				block = (float[][]) buffer2.pollTimeout(0L);
			}
		} catch (Exception e) { if (!(e instanceof InterruptedException)) throw e; }
	}
	public final void write(float[][] src, int count, int off, int length) {
		float[][] cpy = new float[count][];
		for (int i = count; --i >= 0;) {
			cpy[i] = new float[length];
			System.arraycopy(src[i], off, cpy[i], 0, length);
		}
		// When the queue is full it is emptied entirely, and the rejected block is lost as well.
		if (!buffer2.offer2(cpy)) buffer2.clear();
	}
	public final void write(float[][] src) {
		float[][] cpy = new float[src.length][];
		for (int i = cpy.length; --i >= 0;) cpy[i] = (float[]) src[i].clone();
		if (!buffer2.offer2(cpy)) buffer2.clear();
	}
}
