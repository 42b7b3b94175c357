package lib;

/**
 * These option key ids are the same as those of the first four CodecIds entries.
 */
@OptionSet(value=0)
public interface ValueOptions {

	@OptionKey(getId=10000048, getDescriptionId=10000049)
	public static final int VALUE_16 = 16;

	@OptionKey(getId=10000050, getDescriptionId=10000051)
	public static final int VALUE_1 = 1;

	@OptionKey(getId=10000052, getDescriptionId=10000053)
	public static final int VALUE_2 = 2;

	@OptionKey(getId=10000054, getDescriptionId=10000055)
	public static final int VALUE_4 = 4;

}
