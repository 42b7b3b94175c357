/*
 * Holds the mutable style of a subtitle line: font, four colors with alpha, scaling, rotation,
 * border, alignment, margins, position, clips and a drawing mode. parseOverride reads one override
 * tag body in the region [a, b) of a TextBuffer and updates fields; a reset tag reloads a named
 * style from a Graph through copyFrom. layoutText then finds the printable span of a text region
 * and stores its start, length and pixel size in an IntRect. render draws that span with the same
 * IntRect values, after applying any clips. In drawing mode render fills the path that layoutText
 * built, so layoutText must run first.
 */
package lib;

final class SubtitleStyle {
	String name;
	String fontName;
	int fontSize;
	int primaryColor;
	int secondaryColor;
	int outlineColor;
	int backColor;
	boolean bold;
	boolean italic;
	boolean underline;
	boolean strikeOut;
	float scaleX;
	float scaleY;
	float spacing;
	float rotationZ;
	/**
	 * Only set by frx and fry tags, copied by copyFrom and cleared by resetDefaults; no drawing
	 * step here reads them.
	 */
	private float rotationX, rotationY;
	byte borderStyle;
	float outline;
	float shadow;
	byte alignment;
	int marginLeft, marginRight, marginVertical;
	/**
	 * Stays null until a pos or move tag sets it or copyFrom copies one.
	 */
	IntPoint position;
	private PointListener clip, inverseClip;

	/**
	 * Zero means text mode; a positive value is the divisor applied to drawing coordinates, set by
	 * a p tag.
	 */
	private int drawingScale;
	/**
	 * Built by layoutText in drawing mode and filled by render, so it is only valid after
	 * layoutText has run with drawingScale above zero.
	 */
	private PathBuilder drawingPath;

	private static long parseNumber(TextBuffer buf, int a, int b) {
		long v;
		// A leading '&' selects hex with an optional 'H' and trailing '&'. For "&H00FF&", both
		// ends are stripped and "00FF" is parsed base 16. Anything else is parsed as decimal.
		if (buf.buffer[a] == '&') {
			if (buf.buffer[++a] == 'H')
				++a;
			if (buf.buffer[b - 1] == '&')
				--b;
			v = Conversions.parseLong(buf.buffer, a, b, 16);

		} else {
			v = Conversions.parseLong(buf.buffer, a, b, 10);
		}
		return v;
	}

	static int parseColor(TextBuffer buf, int x, int y, int def) {
		int v = (int) parseNumber(buf, x, y);
		// More than nine characters means the value carries an alpha byte, as in "&H80FF0000&"
		// (eleven chars). That alpha is inverted, 255 - 0x80 = 127, and the channel order is
		// swapped by argbToAbgr. Shorter values keep the alpha of def.
		if (y - x > 9) {
			v = ArgbColorUtil.withAlpha(255 - ((v & -16777216) >>> 24), ArgbColorUtil.argbToAbgr(v));
		} else {
			v = (def & -16777216) | ArgbColorUtil.argbToAbgr(v);
		}
		return v;
	}

	private static int parseIntList(TextBuffer buf, int x, int y, int[] fill) {
		IntPairList parts = new IntPairList(fill.length);
		// x + 1 and y - 1 skip the enclosing parentheses; at most fill.length parts are split, and
		// each part is trimmed before parsing.
		TextBuffer.splitCommas(buf.buffer, x + 1, y - 1, parts.firsts.length, parts);

		int k = 0;
		for (int i = 0, len = parts.size; i < len; ++i) {
			int a = buf.skipWhitespaceForward(parts.firsts[i], parts.seconds[i]);
			int b = buf.skipWhitespaceBackward(a, parts.seconds[i]);
			fill[k++] = Conversions.parseInt(buf.buffer, a, b);
		}
		// Returns how many slots were filled, which callers compare with fill.length to detect
		// short lists.
		return k;
	}

	private static int parseFloatList(TextBuffer buf, int x, int y, float[] fill) {
		IntPairList parts = new IntPairList(fill.length);
		TextBuffer.splitCommas(buf.buffer, x + 1, y - 1, parts.firsts.length, parts);

		int k = 0;
		for (int i = 0, len = parts.size; i < len; ++i) {
			int a = buf.skipWhitespaceForward(parts.firsts[i], parts.seconds[i]);
			int b = buf.skipWhitespaceBackward(a, parts.seconds[i]);
			fill[k++] = (float) Conversions.parseDouble(buf.buffer, a, b);
		}
		return k;
	}

	/**
	 * Used by copyFrom when the looked-up style is null.
	 */
	private void resetDefaults() {
		name = "Default";
		fontName = "SansSerif";
		fontSize = 32;
		primaryColor = 0xFFFFFFFF;
		secondaryColor = primaryColor;
		outlineColor = 0xFF000000;
		backColor = outlineColor;
		bold = false;
		italic = false;
		underline = false;
		strikeOut = false;
		scaleX = scaleY = 1.0F;
		spacing = 0.0F;
		rotationZ = rotationX = rotationY = 0.0F;
		borderStyle = 1;
		outline = 1.0F;
		shadow = 2.0F;
		alignment = 2;
		marginLeft = marginRight = 5;
		marginVertical = 2;
		position = null;
		clip = inverseClip = null;
		drawingScale = 0;
		drawingPath = null;
	}

	/**
	 * Clip, inverse clip and drawing state are never copied. The current position stays unless the
	 * source has one, and then it gets a new IntPoint so the two styles do not share it.
	 */
	final void copyFrom(SubtitleStyle style) {
		if (style == null) {
			resetDefaults();
			return;
		}
		name = style.name;
		fontName = style.fontName;
		fontSize = style.fontSize;
		primaryColor = style.primaryColor;
		secondaryColor = style.secondaryColor;
		outlineColor = style.outlineColor;
		backColor = style.backColor;
		bold = style.bold;
		italic = style.italic;
		underline = style.underline;
		strikeOut = style.strikeOut;
		scaleX = style.scaleX;
		scaleY = style.scaleY;
		spacing = style.spacing;
		rotationX = style.rotationX;
		rotationY = style.rotationY;
		rotationZ = style.rotationZ;
		borderStyle = style.borderStyle;
		outline = style.outline;
		shadow = style.shadow;
		alignment = style.alignment;
		marginLeft = style.marginLeft;
		marginRight = style.marginRight;
		marginVertical = style.marginVertical;
		if (style.position != null) {
			position = new IntPoint().set(style.position);
		}
	}

	private PointListener parseClip(TextBuffer buf, int a, int b, float scaleX, float scaleY) {
		int m;
		// Without an 'm' the argument is a rectangle of four integers scaled by the caller
		// factors. Fewer than four values are logged and yield no clip.
		if ((m = buf.indexOfChar(a, b, 'm')) < 0) {
			int z[] = new int[4];
			if (parseIntList(buf, a, b, z) != z.length) {
				BaseLogger.log((byte) 6, this.getClass().getSimpleName(), buf.substringRange(a, b - a));
				return null;
			}
			return new IntRect(MathUtil.roundToInt(z[0] * scaleX), MathUtil.roundToInt(z[1] * scaleY),
					MathUtil.roundToInt(z[2] * scaleX), MathUtil.roundToInt(z[3] * scaleY));
		}

		PathBuilder path = new PathBuilder();
		// Strips the parentheses before reading an optional scale prefix. In "(2,m 0 0 l 8 8)" the
		// part before the comma gives scale 2; with no comma before 'm' the scale is 1.
		++a;
		--b;
		int c;
		if ((c = buf.indexOfChar(a, m, ',')) < 0) {
			parseDrawPath(buf, a, b, path, 1, scaleX, scaleY);
		} else {
			parseDrawPath(buf, c + 1, b, path, Conversions.parseInt(buf.buffer, a, c), scaleX, scaleY);
		}
		return path;
	}

	final void parseOverride(Graph styles, TextBuffer buf, int a, int b, float scaleX, float scaleY) {
		try {
			// Order matters because startsWith matches prefixes. "b0" comes before "bord", "fscx",
			// "fsp" and "fn" come before "fs", "frx" comes before "fr", "fade" comes before "fad",
			// and "clip" and "pos" come before the single-letter 'c' and 'p' checks.
			if (buf.matchesRegion(a, b, "b0")) {
				bold = false;
			} else if (buf.matchesRegion(a, b, "b1")) {
				bold = true;
			} else if (buf.matchesRegion(a, b, "i0")) {
				italic = false;
			} else if (buf.matchesRegion(a, b, "i1")) {
				italic = true;
			} else if (buf.matchesRegion(a, b, "u0")) {
				underline = false;
			} else if (buf.matchesRegion(a, b, "u1")) {
				underline = true;
			} else if (buf.matchesRegion(a, b, "s0")) {
				strikeOut = false;
			} else if (buf.matchesRegion(a, b, "s1")) {
				strikeOut = true;
			} else if (buf.startsWith(a, b, "bord")) {
				outline = (float) Conversions.parseDouble(buf.buffer, a + 4, b);

			} else if (buf.startsWith(a, b, "shad")) {
				shadow = (float) Conversions.parseDouble(buf.buffer, a + 4, b);
			} else if (buf.startsWith(a, b, "fscx")) {
				this.scaleX = (float) (Conversions.parseDouble(buf.buffer, a + 4, b) / 100.0);
			} else if (buf.startsWith(a, b, "fscy")) {
				this.scaleY = (float) (Conversions.parseDouble(buf.buffer, a + 4, b) / 100.0);
			} else if (buf.startsWith(a, b, "fsp")) {
				spacing = (float) Conversions.parseDouble(buf.buffer, a + 3, b);

			} else if (buf.startsWith(a, b, "fn")) {
				fontName = buf.substringRange(a + 2, b - a - 2);
			} else if (buf.startsWith(a, b, "fs")) {
				// Converts points to pixels at 96/72, so 24 becomes 32. A zero result falls back
				// to the font size of the style named by name, or to 32 if that lookup yields
				// null.
				fontSize = Conversions.parseInt(buf.buffer, a + 2, b) * 96 / 72;
				if (fontSize == 0) {
					SubtitleStyle style;
					if ((style = (SubtitleStyle) styles.lookup(name)) == null) {
						fontSize = 32;
					} else {
						fontSize = style.fontSize;
					}
				}

			} else if (buf.startsWith(a, b, "frx")) {
				rotationX = (float) Conversions.parseDouble(buf.buffer, a + 3, b);

			} else if (buf.startsWith(a, b, "fry")) {
				rotationY = (float) Conversions.parseDouble(buf.buffer, a + 3, b);

			} else if (buf.startsWith(a, b, "frz")) {
				// The angle is negated before being stored in rotationZ.
				rotationZ = -(float) Conversions.parseDouble(buf.buffer, a + 3, b);

			} else if (buf.startsWith(a, b, "fr")) {
				rotationZ = -(float) Conversions.parseDouble(buf.buffer, a + 2, b);

			} else if (buf.startsWith(a, b, "1c")) {
				primaryColor = parseColor(buf, a + 2, b, primaryColor);
			} else if (buf.startsWith(a, b, "2c")) {
				secondaryColor = parseColor(buf, a + 2, b, secondaryColor);
			} else if (buf.startsWith(a, b, "3c")) {
				outlineColor = parseColor(buf, a + 2, b, outlineColor);
			} else if (buf.startsWith(a, b, "4c")) {
				backColor = parseColor(buf, a + 2, b, backColor);
			} else if (buf.startsWith(a, b, "1a")) {
				primaryColor = ArgbColorUtil.withAlpha(255 - (int) parseNumber(buf, a + 2, b), primaryColor);
			} else if (buf.startsWith(a, b, "2a")) {
				secondaryColor = ArgbColorUtil.withAlpha(255 - (int) parseNumber(buf, a + 2, b), secondaryColor);
			} else if (buf.startsWith(a, b, "3a")) {
				outlineColor = ArgbColorUtil.withAlpha(255 - (int) parseNumber(buf, a + 2, b), outlineColor);
			} else if (buf.startsWith(a, b, "4a")) {
				backColor = ArgbColorUtil.withAlpha(255 - (int) parseNumber(buf, a + 2, b), backColor);
			} else if (buf.startsWith(a, b, "alpha")) {
				int alpha = 255 - (int) parseNumber(buf, a + 5, b);
				primaryColor = ArgbColorUtil.withAlpha(alpha, primaryColor);
				secondaryColor = ArgbColorUtil.withAlpha(alpha, secondaryColor);
				outlineColor = ArgbColorUtil.withAlpha(alpha, outlineColor);
				backColor = ArgbColorUtil.withAlpha(alpha, backColor);

			} else if (buf.startsWith(a, b, "an")) {
				// Reads only the single digit after "an".
				alignment = (byte) Conversions.decimalDigitValue(buf.buffer[a + 2]);

			} else if (buf.startsWith(a, b, "a") && (a + 2 == b || a + 3 == b)) {
				switch ((byte) Conversions.parseInt(buf.buffer, a + 1, b)) {
					case 1 :
						alignment = 1;
						break;
					case 3 :
						alignment = 3;
						break;
					case 5 :
						alignment = 7;
						break;
					case 6 :
						alignment = 8;
						break;
					case 7 :
						alignment = 9;
						break;
					case 9 :
						alignment = 4;
						break;
					case 10 :
						alignment = 5;
						break;
					case 11 :
						alignment = 6;
						break;
					default :
						alignment = 2;
				}

			} else if (buf.startsWith(a, b, "r")) {
				// A bare "r" reloads the style of the current name. "rName" loads that style, and
				// a null lookup result resets every field to the defaults.
				if (b - a == 1) {
					copyFrom((SubtitleStyle) styles.lookup(name));
				} else {
					copyFrom((SubtitleStyle) styles.lookup(buf.substringRange(a + 1, b - a - 1)));
				}

			} else if (buf.startsWith(a, b, "pos")) {
				float z[] = new float[2];
				parseFloatList(buf, a + 3, b, z);
				// Scaled by the caller factors, not by the style fields; the result is rounded.
				position = new IntPoint(MathUtil.roundToInt(z[0] * scaleX), MathUtil.roundToInt(z[1] * scaleY));

			} else if (buf.startsWith(a, b, "move")) {
				float z[] = new float[6];
				parseFloatList(buf, a + 4, b, z);
				z[0] *= scaleX;
				z[1] *= scaleY;
				z[2] *= scaleX;
				z[3] *= scaleY;
				// Only the start point of the move becomes the position.
				position = new IntPoint(MathUtil.roundToInt(z[0]), MathUtil.roundToInt(z[1]));

			} else if (buf.startsWith(a, b, "fade")) {
				int z[] = new int[7];
				parseIntList(buf, a + 4, b, z);

			} else if (buf.startsWith(a, b, "fad")) {
				int z[] = new int[2];
				parseIntList(buf, a + 3, b, z);

			} else if (buf.startsWith(a, b, "clip")) {
				// A malformed rectangle stores null, removing any earlier clip.
				clip = parseClip(buf, a + 4, b, scaleX, scaleY);

			} else if (buf.startsWith(a, b, "iclip")) {
				inverseClip = parseClip(buf, a + 5, b, scaleX, scaleY);

			} else if (buf.buffer[a] == 'c') {
				primaryColor = parseColor(buf, a + 1, b, primaryColor);
			} else if (buf.buffer[a] == 'p') {
				// drawing mode: path coordinates are divided by 2^(level - 1)
				if (buf.buffer[a + 1] != '0') {
					// A level of "0" sets drawingScale back to 0. For example, level 3 gives 1
					// << 2 = 4.
					drawingScale = 1 << Conversions.decimalDigitValue(buf.buffer[a + 1]) - 1;
				} else {
					// Zero turns drawing mode off, so layoutText and render use the text path
					// again.
					drawingScale = 0;
				}
			} else if (buf.buffer[a] != 't') {
				BaseLogger.log((byte) 6, this.getClass().getSimpleName(), buf.substringRange(a, b - a));
			}
		} catch (RuntimeException ex) {
			BaseLogger.log((byte) 6, this, buf.substringRange(a, b - a), ex);
		}
	}

	private void drawText(FontResolver cache, Painter canvas, String s, int width, int height, float scaleX,
			float scaleY) {
		// Half the style size scaled by the smaller factor. For example, size 32 with factors 1.5
		// and 2 gives 32 * 1.5 / 2 = 24. A non-null s replaces fontName.
		int fs = (int) (fontSize * MathUtil.min(scaleX, scaleY) / 2.0F);

		if (s == null) {
			canvas.setFont(cache.getFont(fontName, MathUtil.limit(fs, width, height), bold, italic));
		} else {
			canvas.setFont(cache.getFont(s, MathUtil.limit(fs, width, height), bold, italic));
		}
	}

	private float scaleWidth(float x, int scale, float xScale) {
		// Combines the style scale, the caller scale and the drawing divisor. For example, x =
		// 100, scaleX = 1, xScale = 2, scale = 4 gives 50.
		return (x * scaleX * xScale) / scale;
	}

	private float scaleHeight(float x, int scale, float yScale) {
		return (x * scaleY * yScale) / scale;
	}

	private void parseDrawPoints(CharScanner buf, PathBuilder path, int scale, float xScale, float yScale) {
		// Continues a line command with extra coordinate pairs. A pair starting with '-' is not a
		// digit and ends the run.
		while (CharClasses.isAsciiDigit(buf.peek())) {
			int x = (int) buf.readLong();
			int y = (int) buf.readLong();
			path.lineTo(scaleWidth(x, scale, xScale), scaleHeight(y, scale, yScale));
			buf.skipWhitespace();
		}
	}

	private void parseDrawPath(TextBuffer tb, int a, int b, PathBuilder path, int scale, float xScale, float yScale
	) {
		CharScanner buf = new CharScanner(tb.buffer, a, b);
		while (true) {
			buf.skipWhitespace();
			switch (buf.next()) {
				// 'm' closes the current subpath and then falls through to 'n', which moves
				// without closing.
				case 'm' :
					path.close();
				case 'n' : {
					int x = (int) buf.readLong();
					int y = (int) buf.readLong();
					path.moveTo(scaleWidth(x, scale, xScale), scaleHeight(y, scale, yScale));
					continue;
				}

				case 'l' : {
					int x = (int) buf.readLong();
					int y = (int) buf.readLong();
					path.lineTo(scaleWidth(x, scale, xScale), scaleHeight(y, scale, yScale));
					buf.skipWhitespace();
					if (CharClasses.isAsciiDigit(buf.peek())) {
						parseDrawPoints(buf, path, scale, xScale, yScale);
					}
					continue;
				}

				// Cubic curve: two control points, then the end point, all truncated to int before
				// scaling.
				case 'b' : {
					int cx1 = (int) buf.readLong(), cy1 = (int) buf.readLong();
					int cx2 = (int) buf.readLong(), cy2 = (int) buf.readLong();
					int x = (int) buf.readLong(), y = (int) buf.readLong();
					path.curveTo(scaleWidth(cx1, scale, xScale), scaleHeight(cy1, scale, yScale),
							scaleWidth(cx2, scale, xScale), scaleHeight(cy2, scale, yScale), scaleWidth(x, scale, xScale
							), scaleHeight(y, scale, yScale));
					continue;
				}

				case 'c' :
					path.close();
					continue;
			}
			// Any other command character ends parsing.
			break;
		}
	}

	private void drawDecorations(Painter canvas, TextBuffer buf, int a, int len, int width, int height, int x, int y) {
		int rotationCenterX = 0, rotationCenterY = 0;
		// Rotates around the box center and undoes the rotation at the end, so later drawing on
		// the canvas is unaffected.
		if (rotationZ != 0.0F) {
			rotationCenterX = x + width / 2;
			rotationCenterY = y + height / 2;
			canvas.rotate(rotationZ, rotationCenterX, rotationCenterY);
		}

		// Style 1 draws an outline stroke and an offset shadow. The shadow is skipped when it
		// would hide under an outline of the same color. Any other style fills an opaque box in
		// backColor.
		if (borderStyle == 1) {
			if (outline > 0.0F) {
				canvas.setColor(outlineColor);
				canvas.setStrokeWidth((int) outline);
				canvas.drawText(buf.substringRange(a, len), x, y);
				// Resets the stroke so the shadow and primary text are not stroked.
				canvas.setStrokeWidth(1);
			}
			if (shadow > 0.0F && (shadow > outline || backColor != outlineColor)) {
				canvas.setColor(backColor);
				canvas.drawChars(buf.buffer, a, len, (int) (x + shadow), (int) (y + shadow));
			}

		} else {
			canvas.setColor(backColor);
			canvas.fillRect(x, y, width, height);
		}

		// Drawn last so the primary text sits above the outline, shadow or box.
		canvas.setColor(primaryColor);
		canvas.drawChars(buf.buffer, a, len, x, y);
		if (underline) {
			// Thickness is height / 24, at least 1. Height 48 gives 2, placed at y + 46.
			int ls = MathUtil.max(1, height / 24);
			int lx = y + height - ls;
			canvas.setStrokeWidth(ls);
			canvas.drawLine(x, lx, x + width, lx);
		}
		if (strikeOut) {
			int ls = MathUtil.max(1, height / 24);
			int lx = y + height / 2 - ls;
			canvas.setStrokeWidth(ls);
			canvas.drawLine(x, lx, x + width, lx);
		}

		if (rotationZ != 0.0F) {
			canvas.rotate(-rotationZ, rotationCenterX, rotationCenterY);
		}
	}

	final void layoutText(FontResolver cache, Painter canvas, TextBuffer buf, int start, int end, String text, int hm,
			int vm, IntRect info, float scaleX, float scaleY) {
		int x;
		// Finds the first printable character. If none exists, x ends at end and the span length
		// becomes zero.
		for (x = start; x < end; ++x) {
			if (CharClasses.isPrintable(buf.buffer[x])) {
				break;
			}
		}
		info.setX(x);

		// Scans back from end for the last printable character. For " ab " with start 0 and end 4,
		// info.x = 1 and info.y is first 3, then the length 2.
		for (x = end; --x >= info.x;) {
			if (CharClasses.isPrintable(buf.buffer[x])) {
				break;
			}
		}
		info.setY(x + 1);

		if (drawingScale > 0) {
			drawingPath = new PathBuilder();
			parseDrawPath(buf, info.x, info.getY(), drawingPath, drawingScale, scaleX, scaleY);
			// The path bounds plus one give the size in pixels.
			info.setWidth((int) (drawingPath.maxX - drawingPath.minX + 1));
			info.setHeight((int) (drawingPath.maxY - drawingPath.minY + 1));
			// From here on info.y holds the span length, not an index, which render and
			// drawDecorations rely on.
			info.setY(info.getY() - info.x);
			return;
		}
		info.setY(info.getY() - info.x);

		drawText(cache, canvas, text, hm, vm, scaleX, scaleY);
		// The height is set before the empty-span return, so an empty line still takes vertical
		// space.
		info.setHeight((int) (canvas.getHeight3() * this.scaleY));
		if (info.getY() == 0) {
			return;
		}

		info.setWidth(canvas.measure(buf.buffer, info.x, info.getY()));
		if (rotationZ != 0.0F) {
			IntSize p = new IntSize(info.getWidth(), canvas.getHeight3());
			p.rotate(MathUtil.toRadians(rotationZ));
			// The unscaled box is rotated first, then scaled. Spacing adds per character: 100 px
			// measured, scaleX 1.2, 5 characters and spacing 2 give 130.
			info.setWidth((int) (p.width * this.scaleX + info.getY() * spacing));
			info.setHeight((int) (p.height * this.scaleY));
		} else {
			info.setWidth((int) (info.width * this.scaleX + info.getY() * spacing));
		}
	}

	final void render(FontResolver cache, Painter canvas, TextBuffer buf, int x, int y, int width, int height, int dx,
			int dy, String text, int hm, int vm, float scaleX, float scaleY) {
		// y is the span length from layoutText; zero means nothing to draw.
		if (y == 0) {
			return;
		}

		if (clip != null || inverseClip != null) {
			CommandList commandList = new CommandList();
			commandList.add((byte) 1, new IntRect(dx, dy, width, height));

			if (clip != null) {
				// The clip shapes are passed the style scale factors before being queued after the
				// box command.
				clip.onPoint(this.scaleX, this.scaleY);
				commandList.add((byte) 4, clip);
			}
			if (inverseClip != null) {
				inverseClip.onPoint(this.scaleX, this.scaleY);
				commandList.add((byte) 3, inverseClip);
			}

			canvas.applyCommands(commandList);
		}

		if (drawingScale > 0) {
			canvas.setColor(0xFFFF0000);
			canvas.setColor(primaryColor);
			// Needs the path built by layoutText for this same style.
			canvas.fillPath(drawingPath, dx, dy);

		} else {
			drawText(cache, canvas, text, hm, vm, scaleX, scaleY);
			if (spacing != 0.0F) {
				// Spacing in pixels becomes tracking relative to the width of 'H'.
				canvas.setTracking(spacing / canvas.charWidth2('H'));
			}
			if (this.scaleX == 1.0F && this.scaleY == 1.0F) {
				drawDecorations(canvas, buf, x, y, width, height, dx, dy);
			} else {
				canvas.setScale(this.scaleX, this.scaleY);
				// The canvas is scaled, so box and offsets are divided to compensate. For example,
				// dx = 100 at scaleX 2 becomes 50, which lands at 100 on screen; the scale is
				// reset afterwards.
				drawDecorations(canvas, buf, x, y, (int) (width / this.scaleX), (int) (height / this.scaleY),
						(int) (dx / this.scaleX), (int) (dy / this.scaleY));
				canvas.setScale(1.0F, 1.0F);
			}
		}
	}
}
