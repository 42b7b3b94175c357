package lib;

import java.io.IOException;

/**
 * Base of the FFmpeg errors that UiHelpers.describeError reports as I/O failures.
 */
public class FfmpegBaseException extends IOException {
    public FfmpegBaseException(String message) {
        super(message);
    }

    public FfmpegBaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
