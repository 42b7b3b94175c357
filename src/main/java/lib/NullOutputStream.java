/*
 * Output stream whose every write, flush and close fails at once with a NullPointerException, so
 * nothing is ever accepted.
 */
package lib;

import java.io.OutputStream;

/** Stub output stream; every operation throws. */
public final class NullOutputStream extends OutputStream {
    @Override
    public final void flush() {
        // throw null needs no throws clause because NullPointerException is unchecked.
        throw null;
    }

    @Override
    public final void close() {
        throw null;
    }

    @Override
    public final void write(final int b) {
        throw null;
    }

    @Override
    public final void write(final byte[] bytes) {
        throw null;
    }

    @Override
    public final void write(
            final byte[] bytes,
            final int offset,
            final int size
    ) {
        throw null;
    }
}
