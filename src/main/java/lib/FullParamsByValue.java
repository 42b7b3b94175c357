/*
 * Views native memory at a pointer as WhisperFullParams passed by value through JNA.
 */
package lib;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

public
class FullParamsByValue extends WhisperFullParams implements Structure.ByValue {
    public
    FullParamsByValue(Pointer p) {
        super(p);
    }
}
