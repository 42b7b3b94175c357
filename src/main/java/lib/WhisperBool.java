/*
 * Unsigned one-byte integer type whose shared FALSE and TRUE constants hold 0 and 1.
 */
package lib;

import com.sun.jna.IntegerType;

/**
 * One-byte native boolean.
 */
@SuppressWarnings("serial")
public
class WhisperBool extends IntegerType {

    public static final WhisperBool FALSE = new WhisperBool(0L);
    public static final WhisperBool TRUE = new WhisperBool(1L);

    private
    WhisperBool(long val) {
        super(1, val, true);
    }

    /**
     * Public no-argument form, defaulting to 0, that JNA uses to create values.
     */
    public
    WhisperBool() {
        this(0L);
    }
}
