package lib;

/**
 * Marks an OutputStream that a muxer may seek in; OutputStreamSeekCallback accepts only these.
 */
public interface SeekableOutputStream {
}
