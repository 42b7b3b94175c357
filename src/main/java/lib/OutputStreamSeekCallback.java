/*
 * Native seek callback that looks up the stream registered under the opaque pointer and returns 0
 * without moving it or using offset and whence; any exception yields -1.
 */
package lib;

import org.bytedeco.ffmpeg.avformat.Seek_Pointer_long_int;
import org.bytedeco.javacpp.Pointer;

final class OutputStreamSeekCallback extends Seek_Pointer_long_int {
    public final long call(Pointer opaque, long offset, int whence) {
        try {
            // fails with -1 unless the registered stream is a SeekableOutputStream
            SeekableOutputStream os = (SeekableOutputStream) FrameGrabberBase.outputStreams.get(opaque);
            return 0L;
        } catch (Throwable e) {
            System.err.println("Error on OutputStream.seek(): " + e);
            return -1L;
        }
    }
}
