/*
 * Checks binaryPath as an FFmpeg filter chain when controls are synced, and labels the effect
 * "FFmpeg".
 */
package lib;

public class FFmpegTool extends FFmpegPathBase {
	@Override
	public final String getSecondLabel(LocalizedResources kv) {
		return "FFmpeg";
	}
	@Override
	public final void syncControls(Cell scope, Environment bi, MessageController info, boolean build) {
		super.syncControls(scope, bi, info, build);
		// Blank filter text is refused, with the option's own localized label as the message.
		if (CharScanner.isBlank(this.binaryPath)) throw new IllegalArgumentException(info.strings.getString(10000062, null));
		// the filter text may not set its own "format=" option
		final String option = "format=";
		final String text = this.binaryPath.toString();
		// Only a "format=" that opens the text or follows a comma is caught, so
		// "scale=2,format=gray" fails while a filter name merely ending in "format=" passes.
		if (text.startsWith(option) || text.contains(",".concat(String.valueOf(option)))) throw new IllegalArgumentException(info.strings.getString(10000065, null));
	}
}
