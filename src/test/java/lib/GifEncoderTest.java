/*
 * Encodes frames with GifEncoder into temporary files and reads them back with the ImageIO GIF
 * reader. It checks colours to within 8 per channel, the frame delay, the logical screen size of a
 * second recording made with the same encoder, and what the calls return. The calls run in the
 * order start, addFrame for each frame, then finish. A second finish returns false, and addFrame
 * before start returns false.
 */
package lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GifEncoderTest {

    /**
     * Takes the first GIF reader ImageIO offers.
     */
    private static ImageReader open(File file) throws Exception {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(file));
        return reader;
    }

    @Test
    void framesReadBackWithTheirColoursAndDelay(@TempDir Path dir) throws Exception {
        // Six colours laid out in 8x6 blocks. (x / 8 + y / 6 + f) % 6 shifts the pattern by one
        // colour in the second frame, so the frames differ.
        int[] colours = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF, 0xFF000000, 0xFF808040};
        BufferedImage[] frames = new BufferedImage[2];
        for (int f = 0; f < 2; f++) {
            frames[f] = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < 30; y++)
                for (int x = 0; x < 40; x++)
                    frames[f].setRGB(x, y, colours[(x / 8 + y / 6 + f) % colours.length]);
        }
        File file = dir.resolve("out.gif").toFile();
        GifEncoder gif = new GifEncoder();
        gif.repeat = 0;
        // A GIF delay is in hundredths of a second, so 25 is written and read back as delayTime
        // "25".
        gif.delay = 25;
        assertTrue(gif.start(file.getPath()));
        assertTrue(gif.addFrame(new Bitmap(frames[0])));
        assertTrue(gif.addFrame(new Bitmap(frames[1])));
        assertTrue(gif.finish());
        assertFalse(gif.finish());

        ImageReader reader = open(file);
        // The true argument lets the reader scan the whole file to count the frames.
        assertEquals(2, reader.getNumImages(true));
        for (int f = 0; f < 2; f++) {
            BufferedImage read = reader.read(f);
            assertEquals(40, read.getWidth());
            for (int y = 0; y < 30; y++)
                for (int x = 0; x < 40; x++) {
                    int a = read.getRGB(x, y), b = frames[f].getRGB(x, y);
                    // Shifts 0, 8 and 16 compare blue, green and red. Alpha is not compared.
                    for (int shift = 0; shift < 24; shift += 8)
                        assertEquals(b >> shift & 255, a >> shift & 255, 8, "frame " + f + " at " + x + "," + y);
                }
            IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(f).getAsTree("javax_imageio_gif_image_1.0");
            IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
            assertEquals("25", control.getAttribute("delayTime"));
        }
    }

    @Test
    void noisyFrameOverflowingTheCodeTableReadsBack(@TempDir Path dir) throws Exception {
        // Random picks among a few colours give more than 4096 distinct strings, so the encoder
        // has to clear its code table and start again.
        int[] colours = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF, 0xFF000000, 0xFF808040};
        BufferedImage noise = new BufferedImage(160, 120, BufferedImage.TYPE_INT_ARGB);
        // The fixed seed gives the same noise on every run.
        Random random = new Random(7);
        for (int y = 0; y < 120; y++)
            for (int x = 0; x < 160; x++)
                noise.setRGB(x, y, colours[random.nextInt(colours.length)]);
        File file = dir.resolve("noise.gif").toFile();
        GifEncoder gif = new GifEncoder();
        gif.start(file.getPath());
        gif.addFrame(new Bitmap(noise));
        gif.finish();
        BufferedImage read = open(file).read(0);
        for (int y = 0; y < 120; y++)
            for (int x = 0; x < 160; x++) {
                int a = read.getRGB(x, y), b = noise.getRGB(x, y);
                for (int shift = 0; shift < 24; shift += 8)
                    assertEquals(b >> shift & 255, a >> shift & 255, 8, "at " + x + "," + y);
            }
    }

    @Test
    void aSecondRecordingTakesItsOwnSize(@TempDir Path dir) throws Exception {
        GifEncoder gif = new GifEncoder();
        gif.start(dir.resolve("first.gif").toString());
        gif.addFrame(new Bitmap(new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB)));
        gif.finish();
        File file = dir.resolve("second.gif").toFile();
        // The encoder is started again after finish. The screen must be 10x8, from the new frame,
        // and not the 4x3 of the first recording.
        gif.start(file.getPath());
        gif.addFrame(new Bitmap(new BufferedImage(10, 8, BufferedImage.TYPE_INT_ARGB)));
        gif.finish();
        IIOMetadataNode screen = (IIOMetadataNode) ((IIOMetadataNode) open(file).getStreamMetadata()
                .getAsTree("javax_imageio_gif_stream_1.0")).getElementsByTagName("LogicalScreenDescriptor").item(0);
        assertEquals("10", screen.getAttribute("logicalScreenWidth"));
        assertEquals("8", screen.getAttribute("logicalScreenHeight"));
    }

    @Test
    void frameBeforeStartIsRefused() {
        assertFalse(new GifEncoder().addFrame(new Bitmap(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB))));
    }
}
