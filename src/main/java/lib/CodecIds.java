package lib;

/**
 * Each constant is a codec id. The option key ids 10000048 to 10000055 are shared with
 * ValueOptions.
 */
@OptionSet(value=0)
public interface CodecIds {

	@OptionKey(getId=10000048, getDescriptionId=10000049)
	public static final int CODEC_33 = 33;

	@OptionKey(getId=10000050, getDescriptionId=10000051)
	public static final int CODEC_242 = 242;

	@OptionKey(getId=10000052, getDescriptionId=10000053)
	public static final int CODEC_34 = 34;

	@OptionKey(getId=10000054, getDescriptionId=10000055)
	public static final int CODEC_35 = 35;

	@OptionKey(getId=10000056, getDescriptionId=10000057)
	public static final int CODEC_51 = 51;
	
}
