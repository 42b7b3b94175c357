/*
 * When drawn, passes the text option as a single video filter to the grabber.
 */
package lib;

public class FFmpegTextFilter extends FFmpegFilterBase{
	@Override public final void draw(LoopingFrameGrabber out, int argsCall){
		out.addVideoFilter(new String[]{text});
	}
}
