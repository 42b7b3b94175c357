/*
 * JNA callback receiving a native log level, message text and a user data pointer.
 */
package lib;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

public
interface LogCallback extends Callback {
    void on_log(int level, String text, Pointer user_data);
}
