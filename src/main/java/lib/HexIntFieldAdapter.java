/*
 * Treats two int options, ids 10001052 and 10001054, as hex colours and passes every other option
 * to GradientParams. The three overrides agree on the format: appendFieldValue writes the value in
 * hex, createControl offers a ColorPicker, and readControl parses the control's text back with
 * Conversions.parseHex.
 */
package lib;

import java.lang.reflect.Field;

public class HexIntFieldAdapter
	extends GradientParams
{
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void appendFieldValue(Field f, TextBuffer buf, Object inst, LocalizedResources resources, OptionKey key) {
		try {
			int id = key.id();
			if((id == 10001052)||(id == 10001054)) {
				// Integer.toHexString gives lowercase digits without prefix or padding and treats
				// negatives as unsigned, so 255 becomes ff and -1 becomes ffffffff.
				int hex = ((Integer) f.get(inst)).intValue();
				buf.appendString(Integer.toHexString(hex));
			} else {
				super.appendFieldValue(f, buf, inst, resources, key);
			}
		}
		catch(Throwable exc) {
			throw sneakyThrow(exc);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Action createControl(LocalizedResources resources, final OptionKey key, Field f, Object inst, Environment env, MessageController l)
		throws IllegalAccessException
	{
		Action w;
		switch(key.id()) {
		case 10001052: {
			// The picker starts from the inherited fromColor here and from toColor for 10001054.
			ColorPicker picker = new ColorPicker(fromColor);
			picker.okText = resources.getString(1203, null);
			picker.cancelText = resources.getString(1204, null);
			w = picker;
			break;
		}
		case 10001054: {
			ColorPicker picker = new ColorPicker(toColor);
			picker.okText = resources.getString(1203, null);
			picker.cancelText = resources.getString(1204, null);
			w = picker;
			break;
		}
		default:
			return super.createControl(resources, key, f, inst, env, l);
		}
		// The tooltip uses the string id one above the option id, so 10001052 reads string
		// 10001053.
		return w.setTooltip(resources.getString(key.id() + 1, null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void readControl(OptionKey k, Class knl, Action w, Field f, Object inst) {
		try {
			int id = k.id();
			if((id == 10001052)||(id == 10001054)) {
				String arg = ((Label) w).getText();
				f.set(inst, Conversions.parseHex(arg));
			} else {
				super.readControl(k, knl, w, f, inst);
			}
		}
		catch(Throwable exc) {
			// Reflective errors such as IllegalAccessException leave unchanged through
			// sneakyThrow.
			throw sneakyThrow(exc);
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
