/*
 * Lays a text field and a trailing label side by side so that a duration can be typed and read
 * back in milliseconds: setMillis writes the formatted text into the field, and getMillis parses
 * it again. The field is created with this object as its listener, and dispatch passes each code
 * to onEnter, which does nothing unless a subclass overrides it.
 */
package lib;

/**
 * Entry for a time as [h:]mm:ss.mmm followed by a label, the separator. Enter in the text calls
 * onEnter with the key code.
 */
public class TimeField extends FocusContainer implements Listener {
    private final TextField text;
    private final TextLabel label = new TextLabel();

    public TimeField() {
        this((byte) 0);
    }

    public TimeField(byte inputType) {
        layout = new BoxLayout2((byte) 2);
        text = new TextField(inputType, (byte) 0);
        text.withSampleText("00:00.000");
        text.createItem(this, null);
        add(text, -1);
        add(label, -1);
    }

    public final TimeField setSeparator(String separator) {
        label.setText(separator, true, true);
        return this;
    }

    public final TimeField setMillis(long millis, boolean animated) {
        text.setText(Conversions.formatDuration(millis, ":", ".", false, new TextBuffer()).toString(), true, animated);
        return this;
    }

    /** The typed time in milliseconds; a part that is no number counts as 0. */
    public final long getMillis() {
        String s = text.getText();
        if (s == null)
            return 0L;
        long total = 0L;
        String[] parts = s.trim().split(":");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            int dot = i == parts.length - 1 ? part.indexOf('.') : -1;
            long ms = 0L;
            if (dot >= 0) {
                // The fraction is padded with zeros and cut to three digits, so "1:02.5" gives 500
                // ms and a total of 62 * 1000 + 500 = 62500.
                String fraction = (part.substring(dot + 1) + "000").substring(0, 3);
                ms = ((Number) Conversions.coerceToNumber(fraction, 0L)).longValue();
                part = part.substring(0, dot);
            }
            // Each part shifts the earlier ones up by a factor of 60, so h:mm:ss becomes plain
            // seconds before the milliseconds are added.
            total = total * 60L + ((Number) Conversions.coerceToNumber(part, 0L)).longValue();
            if (dot >= 0)
                return total * 1000L + ms;
        }
        return total * 1000L;
    }

    public final String getText() {
        return text.getText();
    }

    public void onEnter(int key) {
    }

    @Override
    public void dispatch(int code, Object source, Object data) {
        onEnter(code);
    }
}
