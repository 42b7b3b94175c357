/*
 * Listener that appends each dispatched element's String.valueOf form, then the separator, to a
 * shared TextBuffer when array elements are joined.
 */
package lib;

final class ElementJoiner implements Listener {

    private final TextBuffer buffer;
    private final String separator;

    ElementJoiner(TextBuffer buffer, String separator) {
        this.buffer = buffer;
        this.separator = separator;
    }

    @Override
    public final void dispatch(int idx, Object klass, Object element) {
        buffer.appendString(String.valueOf(element)).appendString(separator);
    }
}
