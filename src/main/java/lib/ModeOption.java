/*
 * An effect option holding one ValueOptions value in mode, default VALUE_1; it is active only for
 * type 118 and context 112, and isEnabled always returns false.
 */
package lib;

public class ModeOption
	extends Effect
{

	@OptionKey(id=1215)
	@TypeRef(value=ValueOptions.class)
	public int mode = ValueOptions.VALUE_1;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isActive(int type, Environment env) {
		switch(type) {
		case 118:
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
		case 112:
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
		return 10000030;
	}

}
