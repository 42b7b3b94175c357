package lib;

/**
 * ClickFocusRing.
 *
 * (ru) Кольцо фокуса, которое обрабатывает событие как нажатие.
 *
 * (en) Focus ring that handles the event like a press.
 */
public final class ClickFocusRing extends FocusRing {

    @Override
    public final boolean applyOption(int v, int hl, int od) {
        // An option is handled as a press at the given point and always reports success.
        onPress(v, hl, od);
        return true;
    }
}
