/*
 * Input stream whose every overridden method, close and markSupported included, fails at once;
 * none returns data, -1 or a count.
 */
package lib;

import java.io.InputStream;

/** Stub input stream; every operation throws. */
public final class NullInputStream extends InputStream {
    @Override
    public final int available() {
        // throw null raises a NullPointerException, which is unchecked, so no throws clause is
        // needed.
        throw null;
    }

    @Override
    public final boolean markSupported() {
        throw null;
    }

    @Override
    public final void mark(int readLimit) {
        throw null;
    }

    @Override
    public final void reset() {
        throw null;
    }

    @Override
    public final void close() {
        throw null;
    }

    @Override
    public final int read() {
        throw null;
    }

    @Override
    public final int read(byte[] buffer) {
        throw null;
    }

    @Override
    public final int read(byte[] buffer, int offset, int byteCount) {
        throw null;
    }

    @Override
    public final long skip(long byteCount) {
        throw null;
    }
}
