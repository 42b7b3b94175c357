/*
 * Wraps a native two-field struct at a given pointer through JNA and copies its values into the
 * Java fields on construction.
 */
package lib;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * whisper.cpp's context parameters (whisper_context_params), read over native memory.
 */
public class ContextStruct extends Structure {
    public byte use_gpu;
    public int gpu_device;

    public ContextStruct(Pointer p) {
        super(p);
        read();
    }

    @Override
    protected List<String> getFieldOrder() {
        // JNA derives each field's offset from this order, so it must match the native layout.
        return Arrays.asList("use_gpu", "gpu_device");
    }
}
