/*
 * Declares one text option, binaryPath; hides the effect from listings, reports type id 10000060,
 * and answers only 118 for isActive and 112 for isActiveFor.
 */
package lib;

public class FFmpegPathBase extends Effect {
	@OptionKey(id = 10000062)
	public String binaryPath = null;
	
	@Override
	public final boolean isActive(int id, Environment scope) {
		return 118 == id;
	}
	@Override
	public final boolean isActiveFor(int id) {
		return 112 == id;
	}

	@Override
	public final boolean isHiddenEffect() {
		return true;
	}
	@Override
	public final int getTypeId() {
		return 10000060;
	}
}
