/*
 * JNA callback reporting integer progress along with context, state and user data pointers.
 */
package lib;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

public
interface ProgressCallback extends Callback {
    void on_progress(Pointer ctx, Pointer state, int progress, Pointer user_data);
}
