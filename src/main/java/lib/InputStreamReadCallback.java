/*
 * Native read callback that fills FFmpeg's buffer from the InputStream registered under the opaque
 * pointer. It returns the number of bytes read, AVERROR_EOF at end of stream, or -1 after printing
 * any error.
 */
package lib;

import java.io.InputStream;

import org.bytedeco.ffmpeg.avformat.Read_packet_Pointer_BytePointer_int;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.Pointer;

final class InputStreamReadCallback extends Read_packet_Pointer_BytePointer_int {
    public final int call(Pointer opaque, BytePointer buf, int buf_size) {
        try {
            byte[] b = new byte[buf_size];
            InputStream is = (InputStream) BaseGrabber.inputStreams.get(opaque);
            int size = is.read(b, 0, buf_size);
            // A read of 0 bytes is passed through as 0, not as end of stream.
            if (size < 0) {
                return avutil.AVERROR_EOF();
            } else {
                buf.put(b, 0, size);
                return size;
            }
        } catch (Throwable e) {
            System.err.println("Error on InputStream.read(): " + e);
            return -1;
        }
    }
}
