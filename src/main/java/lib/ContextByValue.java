/*
 * Views native memory at a pointer as a by-value ContextStruct for JNA.
 */
package lib;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

public
class ContextByValue extends ContextStruct implements Structure.ByValue {
    public
    ContextByValue(Pointer p) {
        super(p);
    }
}
