/*
 * Every applyOption call goes straight to the inherited resetOption, with the same three
 * arguments.
 */
package lib;

final class ColorMatcher extends ScaleNumber {
	@Override
	public final boolean applyOption(int id, int code, int mod) {
		return resetOption(id, code, mod);
	}
}
