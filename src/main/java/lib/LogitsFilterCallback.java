/*
 * JNA callback handed context, sequence and token pointers, plus a token count, a logits sum and
 * user data.
 */
package lib;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

public
interface LogitsFilterCallback extends Callback {
    void on_logits_filter(Pointer ctx, Pointer seq, Pointer tokens, int n_tokens, float logits_sum,
                          Pointer user_data);
}
