/*
 * Returns a WhisperFullParams' native field order, which callers index by position.
 */
package lib;

import java.util.List;

public final
class StructFields {
    public static
    List fieldNames(WhisperFullParams fullParams) {
        return fullParams.getFieldOrder();
    }
}
