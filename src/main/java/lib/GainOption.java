/*
 * Hidden effect carrying one gain factor, 1 by default, that applies to 'v' and 's' nodes and is
 * offered for type 'c'.
 */
package lib;

public class GainOption extends Effect {

    @OptionKey(id = 10001084, labelId = 10001263)
    @IntRange(min = 2, max = 0)
    public float gain = 1f;

    @Override
    public final int getTypeId() {
        return 10001260;
    }

    @Override
    public final boolean isSpecial() {
        return false;
    }

    @Override
    public final boolean isHiddenEffect() {
        return true;
    }

    @Override
    public final boolean isActive(int codec, Environment node) {
        switch (codec) {
            case 'v':
            case 's':
                return true;
        }
        return false;
    }

    @Override
    public final boolean isActiveFor(int codec) {
        switch (codec) {
            case 'c':
                return true;
        }
        return false;
    }

    @Override
    public final void syncControls(Cell container, Environment settings,
                                            MessageController commands, boolean overwriteLocalized) {
        super.syncControls(container, settings, commands, overwriteLocalized);
        // A gain of 0 is reset to 1 after the controls are read, which keeps the divisor in
        // SoftKneeCompressor.compress non-zero.
        if (gain == 0f) {
            gain = 1f;
        }
    }
}
