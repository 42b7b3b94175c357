package lib;

/**
 * FixedStateWidget.
 *
 * (ru) Элемент, флаги которого всегда возвращают постоянные значения.
 *
 * (en) Spacer whose flags always return fixed values.
 */
public class FixedStateWidget extends Spacer {

    @Override
    public final boolean isFocusable() {
        // This widget never takes focus.
        return false;
    }

    @Override
    public final boolean checkReady() {
        // Always reported as ready.
        return true;
    }
}
