/*
 * Writes a five-frame 64x48 grey clip with the native encoder and a short text file beside it,
 * then opens both into one anonymous library strip whose drop handler does nothing. The assertions
 * then read the strip's children in the order the files were opened. A last check pulls a
 * thumbnail frame straight from the clip.
 */
package lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bytedeco.ffmpeg.global.avutil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Adds a made clip and a text file named .mp4 to the library strip: the clip is media with a
 * thumbnail frame, the text file is not.
 */
class LibraryAddTest {
    @TempDir
    Path dir;

    @Test
    void addsClipWithThumbnailAndTextFileAsNoMedia() throws Exception {
        BitmapFactory.register(new GraphicsFactory());
        String clip = dir.resolve("clip.mp4").toString();
        SizedDescriptor out = new SizedDescriptor(clip, 64, 48, 0);
        out.videoEncoder = "mpeg4";
        out.begin();
        for (int i = 0; i < 5; i++) {
            // Each frame is one ARGB plane of 64 * 48 * 4 = 12288 bytes, and the int view writes
            // the same grey into every pixel.
            ByteBuffer picture = ByteBuffer.allocate(64 * 48 * 4);
            IntBuffer pixels = picture.asIntBuffer();
            while (pixels.hasRemaining())
                pixels.put(0xFF808080);
            // Timestamps are in microseconds, 40000 apart, so the five frames run from 0 to 160
            // ms.
            out.setTimestamp(i * 40000L);
            out.writeFrame(64, 48, 32, 4, 64, avutil.AV_PIX_FMT_ARGB, new Buffer[] {picture});
        }
        // The encoder is closed before the strip opens the clip, so the file is complete when it
        // is probed.
        out.close();
        File text = Files.write(dir.resolve("notes.mp4"), "not a video".getBytes()).toFile();
        File icon = new File("style/default/film.png");

        FileRef library = new FileRef("Library", null, icon, icon, icon, icon, icon) {
            @Override
            public void openDroppedFiles(Chainable files, ViewGroup parent) {
            }
        };
        // Both files go in through the same call, and both carry the .mp4 suffix. Any difference
        // in their tags must therefore come from their contents.
        library.openFileForMode(new File(clip), null, false, 0);
        library.openFileForMode(text, null, false, 0);

        assertEquals(2, library.childCount());
        assertEquals(3, ((ImageLabel) library.childAt(0)).tag);
        // getFileOf maps the second child back to the very File object that was opened.
        assertSame(text, library.getFileOf((Action) library.childAt(1)));
        assertEquals(1, ((ImageLabel) library.childAt(1)).tag);
        // The clip must also yield a thumbnail frame when asked directly, not just get a tag in
        // the strip.
        assertNotNull(FilePreviewer.extractThumbnailFrame(clip, 10_000, 16));
    }
}
