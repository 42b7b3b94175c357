package lib;

/**
 * Removal callback for list iterables. A single shared instance is created on first use.
 */
final class ListTruncator implements ResultCaller {
    private static ListTruncator instance = null;

    private ListTruncator() {
    }

    static ListTruncator getInstance() {
        if (instance == null) {
            instance = new ListTruncator();
        }
        return instance;
    }

    // Removes the element at ptr from the list and returns the new size.
    @Override
    public final Object call(int ptr, Object r, Object v) {
        MutableList list = (MutableList) r;
        // Only Boolean true permits removal. A false value throws.
        if (!((Boolean) v).booleanValue()) {
            throw new UnsupportedOperationException();
        }
        list.removeAt(ptr);
        return Integer.valueOf(list.size());
    }
}
