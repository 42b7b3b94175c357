/*
 * Effect that stores a chosen entry as value plus its display text in suffix; it applies to 'a'
 * and 'v' nodes and is offered for 'f'. createControl builds a list option from the stream's own
 * choices and selects the current one. readControl copies the selection back, and draw hands value
 * to the grabber.
 */
package lib;

import java.lang.reflect.Field;

public class StringOptionSetting extends Effect {

    @OptionKey(id = 10000012)
    public String value = null;

    @Setting(index = 1)
    public String suffix = null;

    public StringOptionSetting(String value, String suffix) {
        // this() sets both fields to null, and they are then overwritten.
        this();
        this.value = value;
        this.suffix = suffix;
    }

    public StringOptionSetting() {
        super();
        this.value = null;
        this.suffix = null;
    }

    @Override
    public final boolean isActive(int codec, Environment node) {
        switch (codec) {
            case 'a':
            case 'v':
                return true;
        }
        return false;
    }

    @Override
    public final boolean isActiveFor(int codec) {
        switch (codec) {
            case 'f':
                return true;
        }
        return false;
    }

    @Override
    public final int getTypeId() {
        return 10000010;
    }

    @Override
    public final Action createControl(LocalizedResources constants,
                                                OptionKey optionKeyData,
                                                Field field, Object current,
                                                Environment node,
                                                MessageController commands) {
        ObjectListOption actionB = new ObjectListOption();
        ((MediaStream) node).applyChanges(actionB, null,
                false, false);
        int selectedIndex;
        // With no stored value, the stream's languageCode picks the entry to preselect.
        if (current == null) {
            selectedIndex = CodecSupport.indexOfOption(actionB,
                    ((MediaStream) node).languageCode);
        } else {
            selectedIndex = CodecSupport.indexOfOption(actionB,
                    (String) current);
        }
        // When nothing matches, an entry made of suffix and value is appended and selected, so the
        // stored choice stays visible even if the stream does not list it.
        if (selectedIndex < 0) {
            actionB.addOption(suffix, value);
            actionB.setSelectedIndex(actionB.getItemCount() - 1, false,
                    false);
        } else {
            actionB.setSelectedIndex(selectedIndex, false, false);
        }
        return actionB;
    }

    @Override
    public final void readControl(OptionKey optionKeyData,
                                       Class sink,
                                       Action source,
                                       Field field, Object valueSink) {
        ObjectListOption actionB = (ObjectListOption) source;
        // value comes from the second element of the selected entry, and suffix from the displayed
        // text.
        value = (String) ((Pair) actionB.getSelected()).second;
        suffix = actionB.getText();
    }

    @Override
    public final void appendFieldValue(Field field, TextBuffer buffer,
                                                Object value, LocalizedResources resources,
                                                OptionKey ann) {
        // The summary shows suffix, the display text, rather than value.
        buffer.appendString(suffix);
    }

    @Override
    public final void draw(LoopingFrameGrabber grabber, int codec) {
        // Audio sets the grabber's source and video its tag; any other codec leaves the grabber
        // untouched.
        switch (codec) {
            case 'a':
                grabber.setSource(value);
                break;
            case 'v':
                grabber.setTag(value);
        }
    }
}
