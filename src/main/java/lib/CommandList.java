/*
 * Collects (target, command) pairs in insertion order in a public ArrayVector; add returns this so
 * calls chain.
 */
package lib;

/**
 * List of (target, command) pairs
 */
public final class CommandList {
    public final ArrayVector list;

    private CommandList(ArrayVector list) {
        this.list = list;
    }

    public CommandList() {
        this(new ArrayVector());
    }

    public final CommandList add(byte cmd, PointListener target) {
        // Pair holds the target first and the command byte second, the reverse of the argument
        // order.
        list.add(new Pair(target, cmd));
        return this;
    }
}
