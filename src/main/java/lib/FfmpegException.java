/*
 * Exception carrying an error message; the one-argument form appends a hint about enabling the
 * native log callback.
 */
package lib;

public final class FfmpegException extends FfmpegBaseException
{
    public FfmpegException(final String key) { super(key + " (For more details, make sure FFmpegLogCallback.set() has been called.)"); }
    public FfmpegException(final String key, final Throwable cause) { super(key, cause); }
}
