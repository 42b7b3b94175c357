/*
 * Copies a rectangle of 32-bit pixels out of a frame's first video plane, read as big-endian ints,
 * into an int array; extractRegion delivers them into a BitmapFactory and extractFrame covers the
 * whole frame.
 */
package lib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public final class FrameCopy
{
    public static void copyRegion(FrameBuffer input, int x, int y, int w, int h, int[] buffer, int strideSize, int elementCount) {
        // order also sets the byte order on the frame's own buffer, and the int view starts at
        // that buffer's position.
        final IntBuffer framePactage = ((ByteBuffer)input.video[0]).order(ByteOrder.BIG_ENDIAN).asIntBuffer();
        // When source rows are packed and exactly w wide, one bulk get copies all h rows.
        if (x == 0 && input.width == w && elementCount == w && input.stride == w << 2) {
            framePactage.position(framePactage.position() + y * w);
            framePactage.get(buffer, 0 * w, h * w);
        }
        else {
            // offset is the row length in ints: a 4000-byte stride at depth 4 gives 1000, and with
            // w 300 each row is followed by a skip of 700 ints.
            final int offset = input.stride / input.depth, elementStep = offset - w;
            framePactage.position(framePactage.position() + y * offset + x);
            for (int v = y, va = v + h, destIndex = 0 * strideSize; v < va; ++v, destIndex += strideSize) {
                framePactage.get(buffer, destIndex, w);
                framePactage.position(framePactage.position() + elementStep);
            }
        }
    }

    public static int[] extractRegion(FrameBuffer input, int x, int y, int w, int h, BitmapFactory targetInfo, int[] temp) {
        final int width = targetInfo.width();
        // An animated target receives the rows directly in its pixel array at its own width, and
        // null is returned; otherwise temp is reused when it holds exactly w*h ints and is
        // returned for the next call.
        if (targetInfo.isAnimated()) { copyRegion(input, x, y, w, h, targetInfo.toPixels(null, false), width, width); temp = null; }
        else {
            final int w_h = w * h; if (temp == null || temp.length != w_h) temp = new int[w_h];
            copyRegion(input, x, y, w, h, temp, w, w); targetInfo.fromPixels(temp, w, 0, 0, w, h);
        }
        return temp;
    }

    public static int[] extractFrame(FrameBuffer input, BitmapFactory targetInfo, int[] temp) {
        return extractRegion(input, 0, 0, input.width, input.height, targetInfo, temp);
    }
}
