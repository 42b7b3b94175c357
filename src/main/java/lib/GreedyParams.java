/*
 * JNA structure with a single int, best_of, which getFieldOrder lists as its only native field.
 */
package lib;

import com.sun.jna.Structure;

import java.util.Collections;
import java.util.List;

/**
 * Greedy sampling parameters.
 */
public
class GreedyParams extends Structure {
    public int best_of;

    @Override
    protected
    List<String> getFieldOrder() {
        return Collections.singletonList("best_of");
    }
}
