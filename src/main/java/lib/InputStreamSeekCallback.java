/*
 * Native seek callback that emulates seeking on the InputStream registered under the opaque
 * pointer by using reset and skip. It depends on reset returning to the start of the stream.
 * whence 0, 1 and 2 set an absolute, relative or end-based target, and 65536 reports the total
 * size.
 */
package lib;

import java.io.InputStream;

import org.bytedeco.ffmpeg.avformat.Seek_Pointer_long_int;
import org.bytedeco.javacpp.Pointer;

final class InputStreamSeekCallback extends Seek_Pointer_long_int {
    public final long call(Pointer opaque, long offset, int whence) {
        try {
            InputStream is = (InputStream) BaseGrabber.inputStreams.get(opaque);
            long size = 0L;
            long n;
            switch (whence) {
                case 0:
                    is.reset();
                    break;
                case 1:
                    break;
                case 2:
                    is.reset();

                    while ((n = is.skip(9223372036854775807L)) != 0L) {
                        size += n;
                    }

                    // Example: for a 1000-byte stream with offset -10, the target becomes 990,
                    // which is skipped from the start.
                    offset += size;
                    is.reset();
                    break;
                case 65536:
                    // AVSEEK_SIZE: measure the stream, then restore the current position
                    long getPos = 0L;

                    while ((n = is.skip(9223372036854775807L)) != 0L) {
                        getPos += n;
                    }

                    is.reset();

                    while ((n = is.skip(9223372036854775807L)) != 0L) {
                        size += n;
                    }

                    // Example: at byte 300 of 1000, the first count is 700 and the total is 1000,
                    // so offset 300 is skipped again from the start.
                    offset = size - getPos;
                    is.reset();
                    break;
                default:
                    return -1L;
            }

            // Only forward moves happen: a negative remaining offset skips nothing, and a 0
            // returned by skip ends the loop early.
            while (offset > 0L && (n = is.skip(offset)) != 0L) {
                offset -= n;
            }

            return whence == 65536 ? size : 0L;
        } catch (Throwable e) {
            System.err.println("Error on InputStream.reset() or skip(): " + e);
            return -1L;
        }
    }
}
