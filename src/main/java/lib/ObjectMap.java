/*
 * Wraps a java.util.Map behind the library's map-like interfaces and chooses the Map
 * implementation from an integer type code. The static helpers compare or copy entries from any
 * Sequence by dispatching on its kind: Matrix rows and columns, Graph positions, ListMap pairs, or
 * a Tree's set of Map.Entry objects. Most instance methods forward straight to the wrapped map.
 * with, putEntry and putPair all end in map.put and return this for chaining.
 */
package lib;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

public class ObjectMap implements Tree {
    public final Map map;
    public byte mapType;

    private static boolean contentEquals(Sequence first, Sequence second) {
        // Differing sizes fail at once; after that, each entry of first is looked up by its key in
        // second and compared with LibUtils.equalsNullable.
        if (first.size() != second.size()) {
            return false;
        }
        if (first instanceof Matrix) {
            Matrix matrix = (Matrix) first;
            // Rows run from capacity()-1 down to 0 and, within a row, columns run from
            // indexOf(r)-1 down; getRange gives the key and cell gives the value.
            int r = matrix.capacity();
            while (true) {
                r--;
                if (r >= 0) {
                    int i = matrix.indexOf(r);
                    do {
                        i--;
                        if (i >= 0) {
                            Object v1 = matrix.cell(r, i);
                            Object v2 = second.lookup(matrix.getRange(r, i));
                            if (!LibUtils.equalsNullable(v1, v2)) {
                                return false;
                            }
                        }
                    } while (i >= 0);
                } else {
                    return true;
                }
            }
        } else if (first instanceof Graph) {
            Graph indexed = (Graph) first;
            int i2 = indexed.size();
            do {
                i2--;
                if (i2 >= 0) {
                    if (!LibUtils.equalsNullable(indexed.valueAt(i2), second.lookup(indexed.elementAt(i2)))) {
                        return false;
                    }
                }
            } while (i2 >= 0);
            return true;
        } else if (first instanceof ListMap) {
            for (Object obj : ((ListMap) first).entrySet()) {
                Pair pair = (Pair) obj;
                if (!LibUtils.equalsNullable(pair.second, second.lookup(pair.first))) {
                    return false;
                }
            }
            return true;
        } else {
            // Relies on entrySet() yielding Map.Entry objects, as ObjectMap.entrySet() does.
            for (Map.Entry entry : (Iterable<Map.Entry>) ((Tree) first).entrySet()) {
                if (!LibUtils.equalsNullable(entry.getValue(), second.lookup(entry.getKey()))) {
                    return false;
                }
            }
            return true;
        }
    }

    static boolean equalsContent(Sequence seq, Object obj) {
        // A plain Map is wrapped in a new ObjectMap around the same instance, without copying its
        // entries; anything that is not a Map or a Sequence is unequal.
        if (obj == seq) {
            return true;
        }
        if (obj instanceof Map) {
            return contentEquals(seq, new ObjectMap((Map) obj));
        }
        if (obj instanceof Sequence) {
            return contentEquals(seq, (Sequence) obj);
        }
        return false;
    }

    public static void putAllInto(Map source, ObjectMap target) {
        // When target also implements Sized2, it is first truncated to the combined size; then the
        // entries go in one at a time through with, so a key that is already present is
        // overwritten.
        if (target instanceof Sized2) {
            ((Sized2) target).truncate(target.size() + source.size());
        }
        for (Map.Entry entry : (Set<Map.Entry>) source.entrySet()) {
            target.with(entry.getKey(), entry.getValue());
        }
    }

    public static void copyEntries(Sequence source, Sequence target) {
        if (target instanceof Sized2) {
            ((Sized2) target).truncate(target.size() + source.size());
        }
        // Matrix sources are walked backward from the last row and column, Graph sources by index
        // from 0, and ListMap sources by each Pair's first and second.
        if (source instanceof Matrix) {
            Matrix matrix = (Matrix) source;
            int r = matrix.capacity();
            while (--r >= 0) {
                int i = matrix.indexOf(r);
                while (--i >= 0) {
                    target.with(matrix.getRange(r, i), matrix.cell(r, i));
                }
            }
        } else if (source instanceof Graph) {
            Graph indexed = (Graph) source;
            int count = indexed.size();
            for (int j = 0; j < count; j++) {
                target.with(indexed.elementAt(j), indexed.valueAt(j));
            }
        } else if (source instanceof ListMap) {
            for (Object obj : ((ListMap) source).entrySet()) {
                Pair pair = (Pair) obj;
                target.with(pair.first, pair.second);
            }
        } else {
            // Any other source is read as a Tree whose entrySet yields Map.Entry objects.
            for (Map.Entry entry : (Iterable<Map.Entry>) ((Tree) source).entrySet()) {
                target.with(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Uses the given map as it is, and mapType stays 0.
     */
    public ObjectMap(Map map) {
        this.map = map;
    }

    private ObjectMap(int type, int cap, byte unused) {
        // A capacity that is not positive becomes 32, which also bounds an LruMap; TreeMap and
        // ConcurrentSkipListMap take no capacity.
        if (cap <= 0) {
            cap = 32;
        }
        // Codes: 4 gives an insertion-ordered LinkedHashMap, 5 and 7 an LruMap with insertion or
        // access order, 6 an access-ordered LinkedHashMap, 8 a TreeMap, 9 a ConcurrentSkipListMap
        // and 11 a ConcurrentHashMap; any other code gives a HashMap recorded as type 1.
        switch (type) {
            case 4:
                this.map = new LinkedHashMap(cap);
                this.mapType = (byte) type;
                return;
            case 5:
            case 7:
                this.map = new LruMap(cap, type == 7);
                this.mapType = (byte) type;
                return;
            case 6:
                this.map = new LinkedHashMap(cap, 0.75f, true);
                this.mapType = (byte) type;
                return;
            case 8:
                this.map = new TreeMap();
                this.mapType = (byte) type;
                return;
            case 9:
                this.map = new ConcurrentSkipListMap();
                this.mapType = (byte) type;
                return;
            case 11:
                this.map = new ConcurrentHashMap(cap);
                this.mapType = (byte) type;
                return;
            default:
                this.map = new HashMap(cap);
                this.mapType = (byte) 1;
                return;
        }
    }

    private ObjectMap(int type, int cap, char unused) {
        // The byte and char parameters only select distinct constructor overloads.
        this(type, cap, (byte) 0);
    }

    public ObjectMap(int type, int cap) {
        this(type, cap, (char) 0);
    }

    public ObjectMap(int type) {
        this(type, -1);
    }

    public ObjectMap() {
        this(-1);
    }

    @Override
    public String toString() {
        return this.map.toString();
    }

    @Override
    public final ObjectMap setReversed(boolean includeEntries) {
        ObjectMap result;
        // Only the exact classes HashMap, ConcurrentHashMap, LinkedHashMap and TreeMap are
        // accepted, so an LruMap or a ConcurrentSkipListMap throws IllegalArgumentException, and
        // an access-ordered LinkedHashMap comes back as type 4.
        Class tmp = this.map.getClass();
        if (tmp == HashMap.class) {
            result = new ObjectMap(1);
        } else if (tmp == ConcurrentHashMap.class) {
            result = new ObjectMap(11);
        } else if (tmp == LinkedHashMap.class) {
            result = new ObjectMap(4);
        } else if (tmp == TreeMap.class) {
            result = new ObjectMap(8);
        } else {
            throw new IllegalArgumentException(tmp.getName());
        }
        if (includeEntries) {
            // Copies the entries into the new map, so the two maps share keys and values but not
            // structure.
            result.map.putAll(this.map);
        }
        return result;
    }

    private ObjectMap clearMap() {
        this.map.clear();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Another ObjectMap or a Map is compared through the wrapped map's equals; any other
        // object falls back to the check of content entry by entry.
        if (o instanceof ObjectMap) {
            return this.map.equals(((ObjectMap) o).map);
        }
        if (o instanceof Map) {
            return this.map.equals(o);
        }
        return equalsContent(this, o);
    }

    @Override
    public final Iterable entrySet() {
        return this.map.entrySet();
    }

    @Override
    public final boolean contains(Object k) {
        return this.map.containsKey(k);
    }

    private ObjectMap putInternal(Object key, Object val) {
        // The previous value returned by put is dropped so that the call can return this.
        swapValue(key, val);
        return this;
    }

    @Override
    public final Object swapValue(Object key, Object val) {
        return this.map.put(key, val);
    }

    @Override
    public final Object lookup(Object var) {
        return this.map.get(var);
    }

    @Override
    public final Object remove(Object var) {
        return this.map.remove(var);
    }

    @Override
    public final int size() {
        return this.map.size();
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final Iterable asIterable() {
        return this.map.keySet();
    }

    @Override
    public final Iterable values() {
        return this.map.values();
    }

    @Override
    public final Object[] toArray2(Object[] var) {
        // Fills or allocates an array under the Collection.toArray contract, with the keys here
        // and the values in toArray3.
        return this.map.keySet().toArray(var);
    }

    @Override
    public final Object[] toArray3(Listener[] var) {
        return this.map.values().toArray(var);
    }

    @Override
    public final Container2 copy() {
        // Returns an empty map of the same implementation class.
        return setReversed(false);
    }

    @Override
    public final ObjectMap entries() {
        return setReversed(false);
    }

    @Override
    public final Sequence asTable() {
        // Clears this map in place and returns it.
        return clearMap();
    }

    @Override
    public final ObjectMap reverse() {
        return clearMap();
    }

    @Override
    public final Sequence merge(Sequence seq) {
        // Another ObjectMap is merged with a single putAll, and any other sequence goes through
        // copyEntries.
        if (seq instanceof ObjectMap) {
            this.map.putAll(((ObjectMap) seq).map);
        } else {
            copyEntries(seq, this);
        }
        return this;
    }

    @Override
    public final Container2 with(Object key, Object val) {
        return putInternal(key, val);
    }

    @Override
    public final Sequence putEntry(Object key, Object val) {
        return putInternal(key, val);
    }

    @Override
    public final ObjectMap putPair(Object key, Object val) {
        return putInternal(key, val);
    }
}
