/*
 * Unchecked counterpart of the checked FFmpeg error; only the message-only constructor appends the
 * logging hint.
 */
package lib;

public final class FfmpegRuntimeException extends FfmpegRuntimeBase {
    public FfmpegRuntimeException(String message) {
        super(message + " (For more details, make sure FFmpegLogCallback.set() has been called.)");
    }

    public FfmpegRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
