package lib;

/**
 * A wrapper for a task that can be executed in an asynchronous way
 */
public interface Job {
    /**
     * A task to be executed
     */
    public void execute();
}
