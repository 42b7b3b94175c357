/*
 * Native write callback that copies buf_size bytes out of FFmpeg's buffer into a Java array and
 * writes them to the OutputStream registered under the opaque pointer. It reports all bytes as
 * written, or -1 after printing any error.
 */
package lib;

import java.io.OutputStream;

import org.bytedeco.ffmpeg.avformat.Write_packet_Pointer_BytePointer_int;
import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.Pointer;

final class OutputStreamWriteCallback extends Write_packet_Pointer_BytePointer_int {
    public final int call(Pointer opaque, BytePointer buf, int buf_size) {
        try {
            byte[] b = new byte[buf_size];
            OutputStream os = (OutputStream) FrameGrabberBase.outputStreams.get(opaque);
            buf.get(b, 0, buf_size);
            os.write(b, 0, buf_size);
            return buf_size;
        } catch (Throwable e) {
            System.err.println("Error on OutputStream.write(): " + e);
            return -1;
        }
    }
}
