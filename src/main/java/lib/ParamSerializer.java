/*
 * Edits option 1206 through a colour picker that reads and writes a hex value, and passes every
 * other option to the inherited handling.
 */
package lib;

import java.lang.reflect.Field;

public class ParamSerializer extends ToneSettings {
	@Override
	public final Action createControl(LocalizedResources kv, OptionKey id, Field f, Object scope, Environment bi, MessageController host) throws IllegalAccessException {
		switch (id.id()) {
		case 1206:
			// scope carries the field's current int value, which seeds the picker.
			return new ColorPicker(((Integer)scope).intValue());
		default:
			return super.createControl(kv, id, f, scope, bi, host);
		}
	}
	@Override
	public final void readControl(OptionKey id, Class type, Action child, Field field, Object target) {
		try {
			switch (id.id()) {
			case 1206:
				// The picker's text is parsed as hex and boxed into the field.
				field.set(target, Integer.valueOf(Conversions.parseHex(((ColorPicker)child).getText())));
				return;
			default:
				super.readControl(id, type, child, field, target);
			}
		}
		catch (final Throwable e) {
			// Any failure, checked or not, leaves unwrapped through sneakyThrow.
			throw ParamSerializer.<RuntimeException>sneakyThrow(e);
		}
	}

	/** Rethrows the given throwable unchanged, checked or not. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable error) throws T {
		// Generic erasure makes this cast a no-op, so a checked exception escapes without a throws
		// clause.
		throw (T)error;
	}
}
