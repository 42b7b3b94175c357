/*
 * Declares three abstract boolean queries, each keyed by an integer option.
 */
package lib;

public abstract class AbstractCallbacks {
    protected abstract boolean isEnabled(int option);


    protected abstract boolean checkState(int option, boolean defaultVal, boolean current);


    protected abstract boolean isLocked(int option);
}
