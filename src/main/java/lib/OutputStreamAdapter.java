package lib;

import java.io.IOException;
import java.io.OutputStream;

/** Provides the java.io.OutputStream interface for a GrowableByteBuffer.
 *
 * @see java.io.OutputStream
 */
public final class OutputStreamAdapter extends OutputStream {

    /**
     * The wrapped buffer receives every write. close() forwards to it only when closeSink is set.
     */
    private final GrowableByteBuffer sink;
    private final boolean closeSink;

    public OutputStreamAdapter(
            final GrowableByteBuffer buffer
    ) {
        sink = buffer;
        // This constructor always sets closeSink, so close() always closes the buffer.
        closeSink = true;
    }


    @Override
    public final void flush() {

        sink.flush();
    }


    @Override
    public final void close() {
        if ( closeSink) {
            sink.close();
        }
    }

    @Override
    public final void write(final int intValue) {

        sink.write(intValue);
    }


    @Override
    public final void write(final byte[] buffer) throws IOException {

        // Only this overload declares IOException; the others forward without declaring it.
        sink.write(buffer);
    }


    /**
     * Write data to allocated buffer.
     *
     * @param buffer       A buffer object containing the data to write.
     * @param offset       Start offset in data buffer.
     * @param size         Length of data to be written.
     */
    @Override
    public final void write(
            final byte[] buffer,
            final int offset,
            final int size
    ) {

        // offset and size are passed through unchecked. Any bounds handling is left to the buffer.
        sink.write(buffer, offset, size);
    }
}
