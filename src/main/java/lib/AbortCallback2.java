/*
 * Declares a JNA callback that answers a native abort query with a WhisperBool.
 */
package lib;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

public
interface AbortCallback2 extends Callback {
    WhisperBool answer_abort(Pointer user_data);
}
