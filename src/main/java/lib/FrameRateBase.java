/*
 * Declares the target frame rate option and the derived per-frame interval; the effect is hidden,
 * active only for 118, and used for 99.
 */
package lib;

public class FrameRateBase extends Effect {
	@OptionKey(id = 10001042, labelId = 10001043)
	@IntRange(kind = 2, min = 0)
	public double fps = -1;
	@Setting(index = 1)
	public double interval = 0;
	
	@Override
	public final boolean isActive(int id, Environment scope) {
		return 118 == id;
	}
	@Override
	public final boolean isActiveFor(int id) {
		return 99 == id;
	}

	@Override
	public final boolean isHiddenEffect() {
		return true;
	}
	@Override
	public final int getTypeId() {
		return 10001040;
	}
}
