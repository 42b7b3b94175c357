package lib;

/**
 * Holds one character of lookahead over a CharInput, where -1 means nothing is held.
 */
public final class PeekingReader extends PeekableCharInput  {
    private int peeked;
    private final CharInput source;

    public PeekingReader(CharInput source) {
        this.peeked = -1;
        this.source = source;
    }

    @Override
    final public int peek() {
        // An end-of-input -1 is not held, so peeking at the end asks the source again.
        if (this.peeked >= 0) {
            return this.peeked;
        } else {
            this.peeked= this.source.read();
            return this.peeked;
        }
    }

    @Override
    final public int read() {
        if (this.peeked >= 0) {
            int value = this.peeked;
            this.peeked = -1;
            return value;
        } else {
            return this.source.read();
        }
    }

    @Override
    final public int readInto(char[] buffer, int offset, int count) {
        // The held character goes first, and only count - 1 more are asked of the source.
        if (peeked >= 0) {
            buffer[offset] = (char)peeked;
            peeked = -1;
            return this.source.readInto(buffer, offset + 1, count - 1);
        } else {
            return this.source.readInto(buffer, offset, count);
        }
    }

    @Override
    final public void close() {
        this.peeked = -1;
        this.source.close();
    }

    @Override
    final public int  readUntil(char  endDelim) {
        int skipped = 0;
        int current;

        while( (current = read()) >= 0) {
            if (current == endDelim) {
                return skipped;
            }

            ++skipped;
        }

        return current;
    }
}
