/*
 * Effect holding one text option; it is active only for output id 97 and stream type 112, and
 * carries the second label FFmpeg.
 */
package lib;

public class FFmpegFilterBase extends Effect{
	/**
	 * Free-form text option, null until set; FFmpegTextFilter passes it on as a video filter.
	 */
	@OptionKey(id = 10000062) public String text = null;
	
	@Override public final boolean isActive(int outputId, Environment environment){
		return 97 == outputId;
	}
	
	@Override public final boolean isActiveFor(int streamType){
		return 112 == streamType;
	}
	
	@Override public final String getSecondLabel(LocalizedResources resources){
		return "FFmpeg";
	}
	
	@Override public final int getTypeId(){
		return 10000063;
	}
}
