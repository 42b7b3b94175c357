package lib;

import java.io.IOException;
import java.io.InputStream;

/**
 * Adapts a java.io.InputStream to a ByteSource so that InputStream
 * based callers can be supported without changing their source type. */
public final class InputStreamSource extends ByteSource {

    private final InputStream stream;
    private final boolean closeOnRelease;

    public InputStreamSource(
            final InputStream stream
    ) {
        this.stream = stream;
        // This constructor always sets closeOnRelease, so close() always closes the wrapped
        // stream.
        closeOnRelease = true;
    }


    /** Number of bytes available before reading blocks. */
    @Override
    public final int available() {
        try {
            return stream.available();
        } catch (IOException exception) {
         // Writing throw here lets the compiler see that the branch ends. The IOException reaches
         // the caller unwrapped and undeclared, unlike StreamAdapter.mark, which wraps it.
         throw sneakyThrow(exception);
        }
    }


    /** Whether the wrapped stream supports mark and reset. */
    @Override
    public final boolean markSupported() {

        return stream.markSupported();
    }

    /** Marks the current position in the wrapped stream. */
    @Override
    public final void mark(final int currentOffset) {

        // InputStream.mark declares no IOException, so no try block is needed.
        stream.mark(currentOffset);
    }

    /** Reset stream position to last call to mark(). */
    @Override
    public final void reset() {
        try {
            stream.reset();
        } catch (IOException exception) {
            throw sneakyThrow(exception);
        }
    }

    /** Closes the stream. */
    @Override
    public final void close() {
        try {
            if ( closeOnRelease) {
                stream.close();
            }
        } catch (IOException exception) {
            throw sneakyThrow(exception);
        }
    }


    /** Reads one byte. */
    @Override
    public final int read() {
        try {
            return stream.read();
        } catch (IOException exception) {
             throw sneakyThrow(exception);
        }
    }


    @Override
    public final int read(final byte[] buffer) throws IOException {

        // This overload declares IOException, so it passes failures on directly instead of using
        // sneakyThrow.
        return stream.read(buffer);
    }

    /** Read and copy data using a buffer subrange.
     * @return              The actual length of data read.
     */
    @Override
    public final int read(
            final byte[] buffer,
            final int offset,
            final int size
    ) {
        try {
            return stream.read(buffer, offset, size);
        } catch (IOException exception) {
            throw sneakyThrow(exception);
        }
    }


    /**
     * Skip over and discard data.
     *
     * @param skipCount    The number of bytes to skip.
     *
     * @return              Actual number of bytes skipped.
     */
    @Override
    public final long skip(final long skipCount) {
        try {
            // The wrapped stream may skip fewer bytes than requested. The returned count is the
            // number actually skipped.
            return stream.skip(skipCount);
        } catch (IOException exception) {
            throw sneakyThrow(exception);
        }
    }

    /** Rethrows the exception unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // Because of erasure, the cast to T is unchecked at runtime, so the original checked
        // exception propagates as is. The method never returns, and its RuntimeException return
        // type exists only so callers can write throw.
        throw (T) thrown;
    }
}
