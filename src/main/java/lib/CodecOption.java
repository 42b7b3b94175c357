/*
 * An effect option holding one codec id, default 242, active only for types 118 and 105 and for
 * context 99; isEnabled always returns false, and mapCodecToValue turns a codec id into a
 * ValueOptions value.
 */
package lib;

public class CodecOption
	extends Effect
{

	@OptionKey(id=1215)
	@TypeRef(value=CodecIds.class)
	public int codecId = CodecIds.CODEC_242;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isActive(int type, Environment env) {
		switch(type) {
		case 118:
		case 105:
			return true;
		default:
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isActiveFor(int contextId) {
		switch(contextId) {
		case 99:
			return true;
		default:
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isEnabled() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int getTypeId() {
		return 10000046;
	}
	
	public static int mapCodecToValue(int codecId) {
		// 242 maps to 1, 34 to 2, 33 to 16, and every other id, 35 and 51 included, maps to 4.
		switch(codecId) {
		case CodecIds.CODEC_242: return ValueOptions.VALUE_1;
		case CodecIds.CODEC_34: return ValueOptions.VALUE_2;
		case CodecIds.CODEC_33: return ValueOptions.VALUE_16;
		default: return ValueOptions.VALUE_4;
		}
	}

}
