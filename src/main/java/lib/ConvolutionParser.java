/*
 * Turns the kernel, scale and bias texts into the numeric fields of ConvolutionFilter, and writes
 * them back as text for display. syncControls must run before appendFieldValue formats the matrix,
 * because the matrix stays null until it is parsed. Scales not given, or given as zero, fall back
 * to the reciprocal of the kernel's sum.
 */
package lib;

import java.lang.reflect.Field;

public class ConvolutionParser extends ConvolutionFilter {
	@Override
	public final void appendFieldValue(Field f, TextBuffer dst, Object scope, LocalizedResources kv, OptionKey id) {
		switch (id.id()) {
		// Prints one line per row: a space, then each value followed by ", ", with the row's final
		// space changed to a newline. The last newline is cut off, so {{1,2}} yields "\n 1.0,
		// 2.0,".
		case 10001082:
			dst.appendRepeated('\n', 1);
			for (int i = 0, m = this.matrix.length; i < m; ++i) {
				dst.appendRepeated(' ', 1);
				for (int j = 0, n = this.matrix[i].length; j < n; ++j) dst.appendObject(Float.valueOf(this.matrix[i][j])).appendString(", ");
				dst.setCharAt(dst.length - 1, '\n');
			}
			dst.setLength(dst.length - 1);
		return;
		case 10001084:
			dst.appendObject(Float.valueOf(this.redScale)).appendRepeated(',', 1);
			dst.appendObject(Float.valueOf(this.greenScale)).appendRepeated(',', 1);
			dst.appendObject(Float.valueOf(this.blueScale));
		return;
		default:
			super.appendFieldValue(f, dst, scope, kv, id);
		}
	}

	@Override
	public final Action createControl(LocalizedResources kv, OptionKey id, Field f, Object scope, Environment bi, MessageController host) throws IllegalAccessException {
		final Action then = super.createControl(kv, id, f, scope, bi, host);
		// When rgbText holds no comma, the scales control shows "0.0" instead of the expanded
		// triple.
		if (id.id() == 10001084 && !this.rgbText.contains(",")) ((Label)then).setText("0.0", false);
		return then;
	}
	@Override
	public final void syncControls(Cell scope, Environment bi, MessageController info, boolean build) {
		super.syncControls(scope, bi, info, build);
		// A blank kernel text is rejected before any splitting, with the localized kernel label as
		// the message.
		if (CharScanner.isBlank(this.matrixText)) throw new NullPointerException(info.strings.getString(10001082, null));
		final LocalizedResources validator = info.strings;
		final ConvolutionFilter self = this;
		final String[] values = this.matrixText.trim().split(",");
		final double root = Math.sqrt(values.length);
		final int size = (int)MathUtil.roundUpward(root);
		// A value count that is not a perfect square gives a non-integer root, so it never equals
		// size and is rejected; 9 values pass as 3x3, and 8 fail.
		if (root != size) throw new IllegalArgumentException(validator.getString(10001082, null));
		self.matrix = new float[size][size];
		float total = 0;
		// Values are read forward while the array is filled from the last row and column backward,
		// so the first value lands in matrix[size-1][size-1] and the kernel is stored flipped.
		// total sums every entry.
		for (int i1 = size, a1 = 0; --i1 >= 0;) {
			for (int i2 = size; --i2 >= 0;) {
				self.matrix[i1][i2] = Float.parseFloat(values[a1++].trim());
				total += self.matrix[i1][i2];
			}
		}
		final String txt2 = this.rgbText;
		// With commas there are up to three scales for red, green and blue; missing ones become 0.
		// A single number sets all three, and empty text sets all three to 0.
		if (this.rgbText.contains(",")) {
			final String[] split = this.rgbText.split(",", 3);
			self.redScale = Float.parseFloat(split[0]);
			if (split.length > 1) self.greenScale = Float.parseFloat(split[1]);
			else self.greenScale = 0;
			if (split.length > 2) self.blueScale = Float.parseFloat(split[2]);
			else self.blueScale = 0;
		}
		else if (this.rgbText.length() == 0) {
			self.blueScale = (self.greenScale = (self.redScale = 0.0f));
		}
		else self.blueScale = (self.greenScale = (self.redScale = Float.parseFloat(this.rgbText)));
		// Zero scales normalise by the kernel sum: nine ones give total 9, so each zero scale
		// becomes 1/9. A kernel summing to 0 uses 1.
		final float tf = (total == 0) ? 1 : (1 / total);
		if (self.redScale == 0) self.redScale = tf;
		if (self.greenScale == 0) self.greenScale = tf;
		if (self.blueScale == 0) self.blueScale = tf;
		self.alphaText = self.alphaText.trim();
		// Biases follow the same comma rules as the scales, after trimming.
		if (self.alphaText.contains(",")) {
			final String[] split2 = self.alphaText.split(",", 3);
			self.redBias = Float.parseFloat(split2[0]);
			if (split2.length > 1) self.greenBias = Float.parseFloat(split2[1]);
			else self.greenBias = 0;
			if (split2.length > 2) self.blueBias = Float.parseFloat(split2[2]);
			else self.blueBias = 0;
		}
		else self.blueBias = (self.greenBias = (self.redBias = Float.parseFloat(self.alphaText)));
	}
}
