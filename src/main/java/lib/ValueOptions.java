/*
 * Values that ModeOption.mode takes and CodecOption.mapCodecToValue returns, each tagged with an
 * option id and a label id.
 */
package lib;

@OptionSet(value=0)
public interface ValueOptions {

	@OptionKey(id=10000048, labelId=10000049)
	public static final int VALUE_16 = 16;

	@OptionKey(id=10000050, labelId=10000051)
	public static final int VALUE_1 = 1;

	@OptionKey(id=10000052, labelId=10000053)
	public static final int VALUE_2 = 2;

	@OptionKey(id=10000054, labelId=10000055)
	public static final int VALUE_4 = 4;

}
