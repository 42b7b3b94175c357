/*
 * Sorts four annotated fields with FieldOrderComparator. The field with no annotation comes first.
 * It is followed by the field with a Setting index, and then the others by OptionKey id: early
 * (10) before late (30). The Setting field goes before both even though its own id is 40.
 */
package lib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class FieldOrderComparatorTest {

    static class Options {
        @OptionKey(id = 30)
        public int late;

        @Setting(index = 2)
        @OptionKey(id = 40)
        public int ordered;

        public int plain;

        @OptionKey(id = 10, labelId = 11)
        public int early;
    }

    @Test
    void settingIndexWinsOverOptionIdAndUnmarkedFieldsComeFirst() throws Exception {
        Field[] fields = {Options.class.getField("late"), Options.class.getField("ordered"),
                Options.class.getField("plain"), Options.class.getField("early")};
        FieldOrderComparator order = new FieldOrderComparator();
        // compare is passed as a method reference, so Arrays.sort uses the comparator's compare on
        // Field arguments.
        Arrays.sort(fields, order::compare);
        String[] names = Arrays.stream(fields).map(Field::getName).toArray(String[]::new);
        assertArrayEquals(new String[] {"plain", "ordered", "early", "late"}, names);
    }
}
