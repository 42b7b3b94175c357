/*
 * Keeps one worker pool per class key in a static map and hands it out through forClass. A pool
 * whose worker waits too long for a job removes itself from the map and shuts down, so a later
 * forClass for that key builds a new one.
 */
package lib;

/**
 * Shared pool per class; removes and shuts itself down once idle
 */
public class ClassPool extends WorkerPool implements Job {
    private static ObjectMap instances = new ObjectMap();

    /**
     * A null key maps to ClassPool.class. Lookup and creation share the instances lock, which
     * takeJob also takes when it removes a pool, so creating and dropping a pool for a key cannot
     * interleave.
     */
    private static ClassPool getInstance(Class key) {
        if (key == null) {
            key = ClassPool.class;
        }
        ClassPool m;
        synchronized (instances) {
            m = (ClassPool) instances.lookup(key);
            if (m == null) {
                m = new ClassPool(key);
                instances.swapValue(key, m);
            }
        }
        return m;
    }

    public static ClassPool forClass(Class key) {
        if (key == null) {
            return getInstance(null);
        } else {
            return getInstance(key);
        }
    }
    private final Class type;
    private final int idleTimeout;

    private ClassPool(Class type) {
        // Negative arguments make WorkerPool use one thread per processor, keep the default thread
        // priority and start the result map at 32.
        super(-1, type.getSimpleName(), -1, -1);
        this.type = type;
        this.idleTimeout = 60000;
    }

    @Override
    protected final Triple takeJob(QueueList queue) {
        Triple t;
        // When no job arrives within idleTimeout, the pool leaves the map and stops. It then
        // returns itself as a placeholder job with id 0 and the duplicate flag set, so run
        // executes the empty execute, stores no result and ends because running is now false.
        if ((t = (Triple) queue.pollTimeout(idleTimeout)) == null) {
            synchronized (instances) {
                instances.remove(type);
            }
            super.shutdown();
            return new Triple(0, this, Boolean.TRUE);
        }
        return t;
    }

    @Override
    public final void execute() {
    }
}
