/*
 * InputStream view over a ByteSource: every method forwards to the source held in the public
 * source field, and close reaches it only when closeSource was set.
 */
package lib;

import java.io.IOException;
import java.io.InputStream;

/** 
 * Adapts a ByteSource to an InputStream. Counterpart to
 * {@link InputStreamSource}. */
public final class StreamAdapter extends InputStream {
    public final ByteSource source;
    private final boolean closeSource;

    public StreamAdapter(final ByteSource stream, final boolean closeSource) {
        source = stream;
        this.closeSource = closeSource;
    }

    @Override
    public final int available() {

        return source.available();
    }


    @Override
    public final boolean markSupported() {

        return source.markSupported();
    }


    @Override
    public final void mark(final int currentOffset) {
        try {
            // The source may throw IOException without declaring it
            if (false) {
                // This unreachable throw lets the compiler accept the IOException catch, since
                // nothing else in the try declares that checked exception.
                throw (IOException) null;
            }
            source.mark(currentOffset);
        } catch (IOException exception) {
            // An IOException from mark is wrapped so the override can stay without a throws
            // clause.
            throw new RuntimeException(exception);
        }
    }


    @Override
    public final void reset() {

        source.reset();
    }


    @Override
    public final void close() {
        // With closeSource false, closing the adapter leaves the source open.
        if ( closeSource) {
            source.close();
        }
    }


    @Override
    public final int read() {

        return source.read();
    }


    @Override
    public final int read(final byte[] buffer) throws IOException {

        return source.read(buffer);
    }

    @Override
    public final int read(final byte[] buffer, 
                          final int offset, 
                          final int size) {

        return source.read(buffer, offset, size);
    }


    @Override
    public final long skip(final long skipCount) {

        return source.skip(skipCount);
    }

}
