/*
 * A LinkedHashMap that drops its eldest entry once an insertion pushes its size past the capacity
 * given at construction; with accessOrder true, eldest means least recently accessed.
 */
package lib;

import java.util.LinkedHashMap;
import java.util.Map;

final class LruMap extends LinkedHashMap {
    private final int maxEntries;
    private Listener filter;

    public LruMap(int capacity, boolean accessOrder) {
        super(capacity, 0.75f, accessOrder);
        this.maxEntries = capacity;
        this.filter = null;
    }

    @Override
    protected final boolean removeEldestEntry(Map.Entry eldest) {
        if (size() > this.maxEntries) {
            Listener f = this.filter;
            return true;
        }
        return false;
    }
}
