/*
 * A Runnable that start either runs inline on the caller's thread or launches on a new thread with
 * a chosen priority and daemon flag. running is set by start and cleared by stop.
 */
package lib;

/**
 * Runnable service that runs either on the calling thread or on its own worker thread
 */
public abstract class ServiceThread implements Runnable {
    /**
     * volatile so isRunning on any thread sees the latest start or stop.
     */
    private volatile boolean running = false;
    private Thread worker;

    public final boolean isRunning() {
        return running;
    }

    protected abstract String threadName();

    public void start(int percentPriority, boolean tpMode) {
        if (running) {
            // A repeat start returns early only when already running with a nonzero priority and a
            // live worker; in every other case the service starts again.
            if (percentPriority != 0 && worker != null && worker.isAlive()) {
                return;
            }
        }
        running = true;
        if (percentPriority == 0) {
            //Run on the calling thread
            Thread.currentThread().setName(threadName());
            run();
        } else {
            worker = new Thread(this, threadName());
            // A negative percentage starts the worker at the default priority; a positive one goes
            // through setPriorityPercent.
            if (percentPriority > 0) {
                LibUtils.setPriorityPercent(worker, percentPriority);
            }
            worker.setDaemon(tpMode);
            worker.start();
        }
    }

    public boolean stop(boolean wait) {
        // Returns true only when the service was not running. Otherwise it clears the flag and
        // returns false; with wait it also interrupts the worker and blocks until that thread
        // ends, ignoring an interrupt of the waiting thread.
        if (!running) {
            return true;
        }
        running = false;
        if (wait) {
            if (worker != null) {
                worker.interrupt();
                try {
                    worker.join();
                } catch (InterruptedException ex) {
                }
            }
        }
        return false;
    }
}
