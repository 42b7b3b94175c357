package lib;

/**
 * Per-channel volume settings: the level and the target level of each audio channel, and the
 * gain of each channel that follows from them.
 */
public abstract class ByteLutOptions extends Effect {
    @OptionKey(id = 10001202, labelId = 10001203)
    public byte[] lutBytes;

    @OptionKey(id = 10001204, labelId = 10001205)
    public byte[] auxLutBytes;

    @Setting(index = 1)
    public float[] weights;

    @Override
    public final int getTypeId() {
        return 10001200;
    }

    @Override
    public final boolean isActive(int kind, Environment env) {
        return 97 == kind;
    }
}
