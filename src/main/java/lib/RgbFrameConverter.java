/*
 * Converts a frame to a BufferedImage, first changing any depth other than 1, 3 or 4 to 3 on the
 * passed frame itself.
 */
package lib;

import java.awt.image.BufferedImage;

public final class RgbFrameConverter extends ImageConverterBase {
    @Override
    public final BufferedImage convert(FrameBuffer frame) {
        switch (frame.depth) {
            case 1:
            case 3:
            case 4:
                break;
            default:
                frame.depth = 3;
        }

        return super.convert(frame);
    }
}
