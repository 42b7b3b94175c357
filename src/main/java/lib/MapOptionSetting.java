/*
 * Effect that edits a string map as a grid of key and value text fields. It applies to node types
 * 'v', 'a', 'i', 's' and 't', written as unicode escapes, and is offered for type 'c'. addControls
 * lays out one row per entry in columns 0 and 1, and syncControls reads the rows back into the
 * same map.
 */
package lib;

import java.util.Map;

public class MapOptionSetting extends Effect {

    @Setting(index = 1)
    public ObjectMap map;

    public MapOptionSetting(ObjectMap map) {
        this.map = map;
    }

    public MapOptionSetting() {
        this(new ObjectMap());
    }

    @Override
    public final boolean isActive(int codec, Environment node) {
        switch (codec) {
            case '\u0076':
            case '\u0061':
            case '\u0069':
            case '\u0073':
            case '\u0074':
                return true;
        }
        return false;
    }

    @Override
    public final boolean isActiveFor(int codec) {
        switch (codec) {
            case '\u0063':
                return true;
        }
        return false;
    }

    @Override
    public final boolean isHiddenEffect() {
        return false;
    }

    @Override
    public int getTypeId() {
        return 10000080;
    }

    @Override
    public final void addControls(LocalizedResources resources, FocusContainer container,
                                  GridLayout layout, Environment node, MessageController commands) {
        Tree store = this.map;
        // j counts rows in map order and ends at the first padding row; with ten or more entries
        // no padding rows are added. A null value leaves its value field empty.
        int j = 0;
        for (Map.Entry pair : (Iterable<Map.Entry>) store.entrySet()) {
            final TextField keyField = new TextField();
            keyField.setText(String.valueOf(pair.getKey()), true, true);
            final TextLabel valueField = new TextField();
            if (pair.getValue() != null) {
                valueField.setText(String.valueOf(pair.getValue()), true, true);
            }
            container.add(layout.setChild(0, j, keyField), -1);
            container.add(layout.setChild(1, j, valueField), -1);
            ++j;
        }
        // Pad the grid with empty rows up to ten entries.
        for (; j < 10; ++j) {
            TextField keyA = new TextField();
            TextField valA = new TextField();
            container.add(layout.setChild(0, j, keyA), -1);
            container.add(layout.setChild(1, j, valA), -1);
        }
    }

    @Override
    public final void syncControls(Cell container, Environment settings,
                                            MessageController commands, boolean overwriteLocalized) {
        Sequence store = this.map;
        GridLayout layout = (GridLayout) container.layout;
        int rows = layout.getRowCount();
        int i = 0;
        // Rows are read until the row count is reached or until a row whose column 0 is not a
        // TextField.
        while (i < rows && layout.getChild(0, i) instanceof TextField) {
            TextField keyA = (TextField) layout.getChild(0, i);
            String keyStrA = keyA.getText();
            TextField valA = (TextField) layout.getChild(1, i);
            String valStrA = valA.getText();
            // Only rows with both a key and a value that are not blank are written, so a cleared
            // row leaves the map untouched for that key. Keys and values are stored as strings.
            if (!CharScanner.isBlank(keyStrA) &&
                    !CharScanner.isBlank(valStrA)) {
                store.swapValue(keyStrA, valStrA);
            }
            ++i;
        }
    }
}
