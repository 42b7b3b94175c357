/*
 * JNA callback given context, state and user data pointers that returns a native boolean.
 */
package lib;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

public
interface EncoderBeginCallback extends Callback {
    WhisperBool on_encoder_begin(Pointer ctx, Pointer state, Pointer user_data);
}
