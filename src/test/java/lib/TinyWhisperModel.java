package lib;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Writes a tiny English-only model in whisper.cpp's ggml file format: the hyperparameters, mel
 * filters, the token vocabulary and made weights, one layer each side, width 16. All layers add
 * nothing, so the decoder's next token follows from its position alone: a timestamp at 0 s,
 * " Hello", " world", a timestamp at 2 s, end of text. Each 30 s window thus yields the segment
 * " Hello world" of 2 s, and whisper moves 2 s on.
 */
final class TinyWhisperModel {
    static final int VOCAB = 51864, EOT = 50256, BEG = 50363, HELLO = 1000, WORLD = 1001;
    private static final int D = 16, AUDIO_CTX = 1500, TEXT_CTX = 448, MELS = 80;

    private final OutputStream out;

    private TinyWhisperModel(OutputStream out) {
        this.out = out;
    }

    static File write(File file) throws IOException {
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            new TinyWhisperModel(out).model();
        }
        return file;
    }

    private void ints(int... values) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values)
            b.putInt(v);
        out.write(b.array());
    }

    /** f32, or f16 (normal numbers only, the low mantissa bits cut). */
    private void floats(float[] values, boolean half) throws IOException {
        ByteBuffer b = ByteBuffer.allocate((half ? 2 : 4) * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (float v : values) {
            int bits = Float.floatToIntBits(v);
            if (!half)
                b.putInt(bits);
            else
                b.putShort((short) (v == 0 ? 0 : bits >>> 16 & 0x8000 | ((bits >>> 23 & 0xff) - 112) << 10 | bits >>> 13 & 0x3ff));
        }
        out.write(b.array());
    }

    /** ne in ggml order: ne0 is the row length. Matrices are f16 (model ftype 1), the rest f32. */
    private void tensor(String name, float[] data, int... ne) throws IOException {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        boolean half = ne.length > 1 && ne[0] > 1 && !name.contains("positional");
        ints(ne.length, n.length, half ? 1 : 0);
        ints(ne);
        out.write(n);
        floats(data, half);
    }

    private void zeros(String name, int... ne) throws IOException {
        int count = 1;
        for (int v : ne)
            count *= v;
        tensor(name, new float[count], ne);
    }

    private void norm(String name) throws IOException {
        float[] one = new float[D];
        java.util.Arrays.fill(one, 1f);
        tensor(name + ".weight", one, D);
        zeros(name + ".bias", D);
    }

    private void block(String p, boolean cross) throws IOException {
        for (String a : cross ? new String[] {"attn", "cross_attn"} : new String[] {"attn"}) {
            norm(p + a + "_ln");
            for (String m : new String[] {"query", "key", "value", "out"}) {
                zeros(p + a + "." + m + ".weight", D, D);
                if (!m.equals("key"))
                    zeros(p + a + "." + m + ".bias", D);
            }
        }
        norm(p + "mlp_ln");
        zeros(p + "mlp.0.weight", D, 4 * D);
        zeros(p + "mlp.0.bias", 4 * D);
        zeros(p + "mlp.2.weight", 4 * D, D);
        zeros(p + "mlp.2.bias", D);
    }

    private void model() throws IOException {
        ints(0x67676d6c, VOCAB, AUDIO_CTX, D, 1, 1, TEXT_CTX, D, 1, 1, MELS, 1);
        ints(MELS, 201);
        floats(new float[MELS * 201], false);
        ints(EOT);
        for (int i = 0; i < EOT; i++) {
            byte[] word = i < 256 ? new byte[] {(byte) i}
                : (i == HELLO ? " Hello" : i == WORLD ? " world" : "t" + i).getBytes(StandardCharsets.UTF_8);
            ints(word.length);
            out.write(word);
        }
        zeros("encoder.positional_embedding", D, AUDIO_CTX);
        zeros("encoder.conv1.weight", 3, MELS, D);
        zeros("encoder.conv1.bias", 1, D);
        zeros("encoder.conv2.weight", 3, D, D);
        zeros("encoder.conv2.bias", 1, D);
        norm("encoder.ln_post");
        block("encoder.blocks.0.", false);
        // token k of the answer points along axis k; position k points there too, much longer
        int[] answer = {BEG, HELLO, WORLD, BEG + 100, EOT};
        float[] tokens = new float[VOCAB * D], positions = new float[TEXT_CTX * D];
        for (int k = 0; k < answer.length; k++) {
            tokens[answer[k] * D + k] = 10f;
            positions[k * D + k] = 1000f;
        }
        tensor("decoder.token_embedding.weight", tokens, D, VOCAB);
        tensor("decoder.positional_embedding", positions, D, TEXT_CTX);
        norm("decoder.ln");
        block("decoder.blocks.0.", true);
    }
}
