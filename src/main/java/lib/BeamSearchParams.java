/*
 * JNA structure holding beam size and patience. getFieldOrder fixes their native memory order,
 * with beam_size first.
 */
package lib;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Beam-search sampling parameters.
 */
public
class BeamSearchParams extends Structure {
    public int beam_size;
    public float patience;

    @Override
    protected
    List<String> getFieldOrder() {
        return Arrays.asList("beam_size", "patience");
    }
}
