package lib;

import java.io.IOException;

/**
 * Base of the FFmpeg errors that UiHelpers.describeError reports as I/O failures.
 */
public class FfmpegExceptionBase extends IOException {
    public FfmpegExceptionBase(String message) {
        super(message);
    }

    public FfmpegExceptionBase(String message, Throwable cause) {
        super(message, cause);
    }
}
