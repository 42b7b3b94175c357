/*
 * JNA callback given context and state pointers plus the count of newly produced segments.
 */
package lib;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

public
interface SegmentCallback extends Callback {
    void on_segment(Pointer ctx, Pointer state, int n_new, Pointer user_data);
}
