/*
 * Runs submitted jobs on a fixed set of daemon threads started by the constructor. Each job
 * travels through the queue as a Triple of id, job and duplicate flag. A worker executes it and,
 * for a non-duplicate job, stores SENTINEL_OK or the thrown exception under the id in results,
 * then wakes every thread waiting on results. Callers wait on that same monitor through isDone,
 * awaitAll or awaitGroups, which remove the entries they collect; after shutdown those waits
 * return false.
 */
package lib;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Worker thread pool with an underlying job queue.
 */
public class WorkerPool implements Runnable {
    /**
     * Success marker compared by identity; any other non-null stored result is the exception the
     * job threw.
     */
    private static final Object SENTINEL_OK = Boolean.TRUE;
    private final QueueList queue;
    private final ObjectMap results;
    private final AtomicInteger nextId = new AtomicInteger(0);
    public final Thread[] threads;
    private volatile boolean running = true;

    public WorkerPool(int threadCount, String name, int priority, int initialResultSize) {
        queue = new QueueList(true, Integer.MAX_VALUE);
        if (threadCount <= 0) {
            // A non-positive count gives one thread per processor, and a non-positive
            // initialResultSize starts the result map at 32.
            threadCount = CpuInfo.processorCount;
        }
        if (initialResultSize <= 0) {
            this.results = new ObjectMap(1, 32);
        } else {
            this.results = new ObjectMap(1, initialResultSize);
        }

        if (CharScanner.isNullOrEmpty(name)) {
            // Without a name, one is derived from the caller's class name found by callerClassName
            // and passed through PathUtils.getExtension. Each thread is named name_index.
            name = PathUtils.getExtension(LibUtils.callerClassName());
        }
        threads = new Thread[threadCount];
        for (int iter = threadCount; --iter >= 0; ) {
            threads[iter] = new Thread(
                    this,
                    name.concat("_").concat(Integer.toString(iter)));

            if (priority > 0) {
                threads[iter].setPriority(priority);
            }
            // Daemon workers do not keep the JVM running once all non-daemon threads have ended.
            threads[iter].setDaemon(true);
            threads[iter].start();
        }
    }

    public WorkerPool() {
        this(0, null, 0, 0);
    }

    /**
     * Stop the workers and wake all waiting callers
     */
    public final void shutdown() {
        // Repeated calls return at once. The first call clears running before waking waiters, so
        // they leave their loops instead of waiting again.
        if (!running) {
            return;
        }
        running = false;
        synchronized (results) {//forces sleepers to wake immediately
            results.notifyAll();
        }
        for (Thread t : threads) {
            // run treats an InterruptedException as its normal exit.
            t.interrupt();
        }
    }

    /**
     * Submit a job to the underlying queue
     *
     * @return the job id, or -1 if the queue refused the job
     */
    public final int submit(Job w, boolean duplicate) {
        // Ids run 1, 2, … up to Integer.MAX_VALUE and then wrap to 1, so a submitted job never
        // gets 0, the id of ClassPool's exit placeholder. updateAndGet gives concurrent submitters
        // distinct ids.
        int newId = nextId.updateAndGet(id -> id == Integer.MAX_VALUE ? 1 : id + 1);

        // With duplicate true the worker records no result and only logs a failure, so waiting on
        // that id blocks until shutdown.
        Triple job = new Triple(newId, w, duplicate);
        if (queue.offer2(job)) {
            return newId;
        }
        return -1;
    }

    /**
     * Wait until the result of the given job is available;
     * returns false once the pool stops
     */
    public final boolean isDone(int pendingJob) {
        try {
            while (running) {
                //Poll the output result
                //Each client gets their own result sentinel
                synchronized (results) {
                    // Removing the entry lets each id be confirmed only once. It counts as done
                    // whether it holds SENTINEL_OK or an exception, and isDone does not rethrow
                    // the exception.
                    if (results.remove(pendingJob) != null) {
                        return true;
                    }
                    // wait(0) releases the results lock until a worker stores a result or shutdown
                    // notifies; the loop then checks again.
                    results.wait(0);
                }
            }
        } catch (InterruptedException ex) {
            BaseLogger.log((byte) 6, ex);
        }
        return false;
    }

    /**
     * Wait for the given jobs to finish, and rethrow an exception a job threw
     */
    public final boolean awaitAll(int[] pendingJobs, int count) {
        try {
            Object result;
            synchronized (results) {
                do {
                    // Ids are collected from last to first. When one is missing the thread waits,
                    // and count++ undoes the decrement so the same id is checked again. The first
                    // stored exception found is rethrown unchecked, leaving the entries of ids not
                    // yet reached in results.
                    while (--count >= 0) {
                        result = results.remove(pendingJobs[count]);
                        if (result == null) {
                            if (running) {
                                results.wait(0);
                                count++;
                                continue;
                            }
                            //terminating
                            return false;
                        } else if (result != SENTINEL_OK) {
                            throw rethrow((Exception) result);
                        }
                    }
                    return true;
                } while (false);
            }
        } catch (InterruptedException ex) {//terminating
        }
        return false;
    }

    public final boolean awaitGroups(ChunkedList cl) throws InterruptedException, java.io.IOException {
        try {
            Object result;
            synchronized (results) {
                do {
                    for (int iter = cl.capacity(); --iter >= 0; ) {
                        for (int iter2 = cl.indexOf(iter); --iter2 >= 0; ) {
                            // Uses the same retry pattern as awaitAll, covering every group iter
                            // of cl from the last and positions cl.indexOf(iter) - 1 down to 0,
                            // each mapped to a job id by getRange.
                            result = results.remove((Integer) cl.getRange(iter, iter2));
                            if (result == null) {
                                if (running) {
                                    results.wait(0);
                                    iter2++;
                                    continue;
                                }
                                return false;
                            } else if (result != SENTINEL_OK) {
                                throw rethrow((Exception) result);
                            }
                        }
                    }
                    return true;
                } while (false);
            }
        } catch (InterruptedException ex) {
        }
        return false;
    }

    /**
     * Take the next job from the queue
     */
    protected Triple takeJob(QueueList wl) {
        // Overridable hook for fetching the next job; ClassPool overrides it to stop an idle pool.
        return (Triple) wl.pollTimeout(0L);
    }

    @Override
    public void run() {
        Triple job;
        Object noError;
        try {
            while (running) {
                job = takeJob(queue);

                try {
                    ((Job) job.second).execute();
                    noError = SENTINEL_OK;
                } catch (Exception e) {//handler throws anything
                    // Only Exception is caught here; an Error from a job leaves run and ends this
                    // worker thread.
                    noError = e;
                }
                // Duplicate jobs skip the result map, so their failures are only logged.
                if ((Boolean) job.third) {//duplicate
                    if (noError != SENTINEL_OK) {
                        BaseLogger.log((byte) 4, job.first, ((Job) job.second).getClass().getSimpleName(), noError);
                    }
                    continue;
                }

                synchronized (results) {
                    // Stored and announced under the results lock, so a waiter cannot check, miss
                    // the entry and then sleep through the notify.
                    results.putEntry((Integer) job.first, noError);//notify waiters
                    results.notifyAll();
                }
            }
        } catch (Exception ex) {
            //an interrupt ends the worker, anything else propagates
            if (!(ex instanceof InterruptedException)) {
                // Any other exception ends this worker by propagating out of run.
                throw ex;
            }
        }
        // Reached after shutdown or an interrupt; jobs still in the queue are dropped.
        queue.clear();
        results.asTable();
    }

    //Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast lets a stored checked exception reach awaitAll's caller without being
        // declared.
        throw (T) thrown;
    }
}
