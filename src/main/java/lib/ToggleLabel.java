package lib;

/**
 * ToggleLabel.
 *
 * (ru) Флажок, текст которого зависит от его состояния.
 *
 * (en) Check box whose text follows its checked state.
 */
public final class ToggleLabel extends CheckBox {

    private final String primaryText;
    private final String secondaryText;

    public ToggleLabel(String checked, String unchecked) {
        this.primaryText = checked;
        this.secondaryText = unchecked;
        // Starts with the unchecked text.
        setText(secondaryText, false, false);
    }

    @Override
    public final void setChecked(boolean enable, int index, int x, int y, boolean redraw, boolean layout) {
        // The layout flag is not passed on; the text change below requests its own update.
        super.setChecked(enable, index, x, y, redraw, false);
        if (enable) {
            setText(primaryText, true, true);
        } else {
            setText(secondaryText, true, true);
        }
    }
}
