package lib;

public class FFmpegTextFilter extends FFmpegFilterBase{
	@Override public final void draw(BasePlayer out, int argsCall){
		out.addVideoFilter(new String[]{text});
	}
}
