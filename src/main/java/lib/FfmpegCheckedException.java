/*
 * Checked FFmpeg error; only the message-only constructor appends a hint to enable
 * FFmpegLogCallback logging.
 */
package lib;

public final class FfmpegCheckedException extends FfmpegExceptionBase {
    public FfmpegCheckedException(String message) {
        super(message + " (For more details, make sure FFmpegLogCallback.set() has been called.)");
    }

    public FfmpegCheckedException(String message, Throwable cause) {
        super(message, cause);
    }
}
