package lib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Encodes the video of a frame as PNG bytes, for pixel formats that are not copied directly.
 */
public final class FrameEncoder implements AutoCloseable {
    private final RgbFrameConverter converter = new RgbFrameConverter();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public byte[] encode(FrameBuffer frame) {
        out.reset();
        try {
            ImageIO.write(converter.convert(frame), "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        out.reset();
    }
}
