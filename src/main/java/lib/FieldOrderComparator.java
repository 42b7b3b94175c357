/*
 * Orders reflected fields by an annotation number: Setting.index when present, else OptionKey.id,
 * else -1, so fields with neither annotation sort first.
 */
package lib;

import java.lang.reflect.Field;

final class FieldOrderComparator implements ObjectComparator {

    private static int readOrder(Field field) {
        Setting paramId;
        // Setting takes precedence over OptionKey when a field carries both.
        if ((paramId = field.getAnnotation(Setting.class)) == null) {
            OptionKey optionKey;
            if ((optionKey = field.getAnnotation(OptionKey.class)) == null) {
                return -1;
            } else {
                return optionKey.id();
            }
        } else {
            return paramId.index();
        }
    }

    @Override
    public final int compare(Object a, Object b) {
        Field aField = (Field) a;
        Field bField = (Field) b;
        // Example: Setting index 1 against OptionKey id 10000012 gives 1 - 10000012, a negative
        // number, so the Setting field comes first.
        return readOrder(aField) - readOrder(bField);
    }
}
