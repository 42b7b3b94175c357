/*
 * Declares the tone options: mode, shape kind, a value edited as a colour, and strength. The
 * effect is visible and active for 118 and 105.
 */
package lib;

public class ToneSettings extends Effect {
	@OptionKey(id = 1216)
	@TypeRef(value = ModeConstants.class)
	@Setting(index = 1)
	public int colorMode = ModeConstants.MODE_FAST;
	@OptionKey(id = 1221)
	@TypeRef(value = ShapeKinds.class)
	public int colorSpace = 7;
	@OptionKey(id = 1206)
	public int maxBytes = 0x40000000;
	@OptionKey(id = 10001252)
	@IntRange(kind = 1, min = 1, max = 99)
	public int strength = 75;

	@Override
	public final int getTypeId() {
		return 10001300;
	}
	@Override
	public final boolean isHiddenEffect() {
		return false;
	}
	@Override
	public final boolean isActive(int id, Environment scope) {
		return 118 == id || 105 == id;
	}
}
