package lib;

/** Hands the configured filter text to the grabber as a video filter. */
public class FFmpegArgsWriter extends FFmpegTool {
	@Override
	public final void draw(LoopingFrameGrabber cv, int defaultValue) {
		// Passes the text as one filter. FFmpegTool.syncControls has already rejected blank text
		// and "format=" options.
		cv.addVideoFilter(new String[] {this.binaryPath});
	}
}
