package lib;

import java.io.IOException;

/**
 * Base of the FFmpeg errors that UiHelpers.describeError reports as I/O failures.
 */
public class FfmpegRuntimeBase extends IOException {
    public FfmpegRuntimeBase(String message) {
        super(message);
    }

    public FfmpegRuntimeBase(String message, Throwable cause) {
        super(message, cause);
    }
}
