/*
 * Writes a minimal WAV file by hand, opens it with MediaDemuxer and looks up streams by media type
 * and codec name. A second test checks the return code for a path that does not exist. The first
 * test closes the demuxer's format context itself once its checks are done.
 */
package lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;

import org.bytedeco.ffmpeg.global.avformat;
import org.bytedeco.ffmpeg.global.avutil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Probes a WAV file the test writes: one 16-bit PCM stream and nothing else.
 */
class MediaDemuxerTest {
    @TempDir
    Path dir;

    /**
     * Builds the 44-byte canonical header. DataOutputStream writes big-endian, so every number is
     * byte-reversed into WAV's little-endian order.
     */
    private String writeWav() throws Exception {
        Path path = dir.resolve("tone.wav");
        int samples = 800;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path.toFile()))) {
            out.writeBytes("RIFF");
            // The RIFF size counts the 36 header bytes after this field plus the data: 36 + 800 *
            // 2 = 1636.
            out.writeInt(Integer.reverseBytes(36 + samples * 2));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(8000));
            // The byte rate is the sample rate times the block align: 8000 * 2 = 16000, for one
            // 16-bit channel.
            out.writeInt(Integer.reverseBytes(16000));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples * 2));
            out.write(new byte[samples * 2]);
        }
        return path.toString();
    }

    @Test
    void findsTheStreamOfEachType() throws Exception {
        MediaDemuxer prober = new MediaDemuxer();
        // open returns 0 here. findStreamOfType then gives 0, the index of the only stream, for
        // audio, and -1 for a type with no stream.
        assertEquals(0, prober.open(writeWav()));
        assertEquals(0, prober.findStreamOfType(avutil.AVMEDIA_TYPE_AUDIO));
        assertEquals(-1, prober.findStreamOfType(avutil.AVMEDIA_TYPE_VIDEO));
        assertEquals("pcm_s16le", prober.getStreamName(0));
        avformat.avformat_close_input(prober.formatContext);
    }

    @Test
    void aMissingFileGivesTheOpenError() {
        assertEquals(-1204, new MediaDemuxer().open(dir.resolve("none.wav").toString()));
    }
}
