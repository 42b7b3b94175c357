/*
 * Codec ids that CodecOption.codecId can take, each tagged with an option id and a label id for
 * the option set.
 */
package lib;

@OptionSet(value=0)
public interface CodecIds {

	@OptionKey(id=10000048, labelId=10000049)
	public static final int CODEC_33 = 33;

	@OptionKey(id=10000050, labelId=10000051)
	public static final int CODEC_242 = 242;

	@OptionKey(id=10000052, labelId=10000053)
	public static final int CODEC_34 = 34;

	@OptionKey(id=10000054, labelId=10000055)
	public static final int CODEC_35 = 35;

	@OptionKey(id=10000056, labelId=10000057)
	public static final int CODEC_51 = 51;
	
}
