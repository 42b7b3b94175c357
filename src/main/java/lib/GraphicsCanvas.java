/*
 * Adapts a Java2D Graphics2D to the Painter drawing interface and forwards most drawing, text and
 * image calls straight to the wrapped context. The first instance built fills a static
 * RenderingHints set from the "melib" configuration, and every instance copies that set onto its
 * own context. Painter's x and y move with every translation, so getState can record the origin
 * and restoreState can undo the difference along with clip, color and stroke. Clip regions built
 * from rectangle lists and command lists are combined as java.awt.geom.Area objects before they
 * are installed.
 */
package lib;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.util.HashMap;
import java.util.Map;

final public class GraphicsCanvas extends Painter {
	//Rendering hints shared by every wrapped graphics context
	private static final RenderingHints HINTS = new RenderingHints(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

	/**
	 * Holds the text anti-aliasing value that setHint(18) applies. It also marks that the shared
	 * hints are filled, because the constructor fills them only while this is null.
	 */
	private static Object textAntialiasHint = null;
	private final Graphics2D graphics;
	private final Listener spare;

	/**
	 * Looks up name as a static field of RenderingHints and stores it under item. A blank name, a
	 * missing field or a failed lookup (which is logged) falls back to state, or leaves item as it
	 * was when state is null. Returns true only when the named field was applied.
	 */
	private static boolean applyHint(RenderingHints hints, RenderingHints.Key item, String name, Object state) {
		boolean success;
		if (CharScanner.isBlank(name)) success = false;
		else try {
			Object n;
			if ((n = LibUtils.getStaticField(RenderingHints.class, name)) != null) {
				hints.put(item, n);
				success = true;
			} else success = false;
		} catch (Exception e) {
			success = false;
			BaseLogger.log((byte)4, e);
		}
		if ((success == false) && (state != null)) hints.put(item, state);
		return success;
	}

	GraphicsCanvas(Graphics2D g) {
		graphics = g;
		spare = null;
		//Fill the shared hints from configuration on first use
		if (textAntialiasHint == null) {
			// Each key falls back to its listed default when its configured name is absent or
			// invalid. Dithering has no default, so it keeps whatever the shared set already
			// holds.
			applyHint(HINTS, RenderingHints.KEY_ALPHA_INTERPOLATION, (String)JsonConfigLoader.lookup("melib", "KEY_ALPHA_INTERPOLATION"), RenderingHints.VALUE_ALPHA_INTERPOLATION_DEFAULT);
			applyHint(HINTS, RenderingHints.KEY_ANTIALIASING, (String)JsonConfigLoader.lookup("melib", "KEY_ANTIALIASING"), RenderingHints.VALUE_ANTIALIAS_OFF);
			applyHint(HINTS, RenderingHints.KEY_RENDERING, (String)JsonConfigLoader.lookup("melib", "KEY_RENDERING"), RenderingHints.VALUE_RENDER_DEFAULT);
			applyHint(HINTS, RenderingHints.KEY_COLOR_RENDERING, (String)JsonConfigLoader.lookup("melib", "KEY_COLOR_RENDERING"), RenderingHints.VALUE_COLOR_RENDER_DEFAULT);
			applyHint(HINTS, RenderingHints.KEY_STROKE_CONTROL, (String)JsonConfigLoader.lookup("melib", "KEY_STROKE_CONTROL"), RenderingHints.VALUE_STROKE_PURE);
			applyHint(HINTS, RenderingHints.KEY_INTERPOLATION, (String)JsonConfigLoader.lookup("melib", "KEY_INTERPOLATION"), RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			applyHint(HINTS, RenderingHints.KEY_DITHERING, (String)JsonConfigLoader.lookup("melib", "KEY_DITHERING"), null);
			String n;
			// A valid configured name sets both the shared hint and the setHint(18) value to the
			// same thing.
			if (!CharScanner.isBlank(n = (String)JsonConfigLoader.lookup("melib", "KEY_TEXT_ANTIALIASING")) && applyHint(HINTS, RenderingHints.KEY_TEXT_ANTIALIASING, n, null)) {
				textAntialiasHint = HINTS.get(RenderingHints.KEY_TEXT_ANTIALIASING);
			} else {
				//Default text anti-aliasing follows the desktop, the shared hints use plain text anti-aliasing
				Map desktopHints;
				// Without a usable configured name, the setHint(18) value comes from the desktop
				// font hints, or LCD horizontal RGB when the desktop reports none. The shared set
				// itself uses plain ON.
				if ((desktopHints = (Map)Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints")) != null && desktopHints.containsKey(RenderingHints.KEY_TEXT_ANTIALIASING)) {
					textAntialiasHint = desktopHints.get(RenderingHints.KEY_TEXT_ANTIALIASING);
				} else textAntialiasHint = RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB;
				HINTS.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			}
		}
		// Runs for every instance, so later canvases get the shared hints as they stood after the
		// first one filled them.
		g.setRenderingHints(HINTS);
	}

	@Override
	public void reset() {
		// Releases the wrapped context, after which this canvas can no longer draw.
		graphics.dispose();
	}

	@Override
	public int getColor() {
		// Returns the current color as a packed ARGB int, the same layout that setColor accepts.
		return graphics.getColor().getRGB();
	}

	/**
	 * Moves both Painter's recorded origin and the Graphics2D transform by the same amount, so
	 * getState and restoreState see matching values.
	 */
	private GraphicsCanvas translate2(double x, double y) {
		super.translate(x, y);
		graphics.translate(x, y);
		return this;
	}

	/**
	 * Only IntRect and PathBuilder can become clip areas; any other PointListener throws.
	 */
	private static Area toArea(PointListener path) {
		if (path instanceof IntRect) {
			final IntRect r;
			return new Area(new Rectangle((r = (IntRect)path).getX(), r.getY(), r.getWidth(), r.getHeight()));
		} else if (path instanceof PathBuilder) {
			final Path2D.Float a = new Path2D.Float();
			appendPath((PathBuilder)path, a);
			return new Area(a);
		} else throw new UnsupportedOperationException();
	}

	@Override
	public void moveTo(int w, int h) {
		// Intersects the existing clip with the rectangle from 0,0 to w,h, so this can narrow the
		// clip but never widen it.
		graphics.clipRect(0, 0, w, h);
	}

	@Override
	public boolean hitClip(int x, int y, int w, int h) {
		return graphics.hitClip(x, y, w, h);
	}

	@Override
	public CanvasState getState() {
		// Captures only origin, clip, color and stroke. Font, rendering hints and any scale or
		// rotation are not recorded.
		final CanvasState a;
		(a = new CanvasState(this)).originX = super.x;
		a.originY = y;
		a.clip = graphics.getClip();
		a.color = graphics.getColor();
		a.stroke = graphics.getStroke();
		return a;
	}

	private static void appendPath(PathBuilder p, Path2D d) {
		final MutableList commands;
		final int size;
		Chainable transforms;
		// Each entry pairs a one-letter command with its Float arguments: m and l take x,y, b
		// takes three x,y pairs for a cubic curve, and c closes the subpath. Any other letter
		// throws IllegalArgumentException naming it.
		size = (commands = p.commands).size();
		for (int i = 0; i < size; ++i) {
			transforms = (Chainable)commands.valueAt(i);
			switch ((Character)commands.elementAt(i)) {
				case 'b':
					d.curveTo(((Float)transforms.get(0)).floatValue(), ((Float)transforms.get(1)).floatValue(), ((Float)transforms.get(2)).floatValue(), ((Float)transforms.get(3)).floatValue(), ((Float)transforms.get(4)).floatValue(), ((Float)transforms.get(5)).floatValue());
					break;
				case 'c':
					d.closePath();
					break;
				case 'l':
					d.lineTo(((Float)transforms.get(0)).floatValue(), ((Float)transforms.get(1)).floatValue());
					break;
				case 'm':
					d.moveTo(((Float)transforms.get(0)).floatValue(), ((Float)transforms.get(1)).floatValue());
					break;
				default: throw new IllegalArgumentException(String.valueOf(commands.elementAt(i)));
			}
		}
	}

	/**
	 * Source corners run from sx1,sy1 to sx2,sy2 and destination corners from dx1,dy1 to dx2,dy2.
	 * Graphics.drawImage scales the source region to fit the destination.
	 */
	private GraphicsCanvas drawImageRegion(Resource buffer, int sx1, int sy1, int sx2, int sy2, int dx1, int dy1, int dx2, int dy2) {
		if (buffer instanceof NullBitmap) {
			//Region drawing of a NullBitmap is not supported
			throw null;
		} else graphics.drawImage((Image)buffer.getHandle(), dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null);
		return this;
	}

	@Override
	public GraphicsCanvas drawImage(Resource src, int x, int y) {
		// A NullBitmap draws nothing here, unlike in the region variant.
		if (src instanceof NullBitmap) return this;
		else graphics.drawImage((Image)src.getHandle(), x, y, null);
		return this;
	}

	@Override
	public GraphicsCanvas drawImage(Resource src, int x, int y, int rx, int ry, int rw, int rh, int tw, int th) {
		// Arguments map to source corners (x,y) to (rx,ry) and destination corners (rw,rh) to
		// (tw,th). For example, 0,0,16,16,32,32,64,64 scales a 16x16 tile up to 32x32 at 32,32.
		return drawImageRegion(src, x, y, rx, ry, rw, rh, tw, th);
	}

	private GraphicsCanvas setFont(Loader2 src) {
		graphics.setFont((Font)src.getSource());
		return this;
	}

	@Override
	public int charWidth2(char ch) {
		return graphics.getFontMetrics().charWidth(ch);
	}

	@Override
	public int measure(char[] data, int position, int count) {
		return graphics.getFontMetrics().charsWidth(data, position, count);
	}

	@Override
	public int measureText(String text) {
		return graphics.getFontMetrics().stringWidth(text);
	}

	@Override
	public int getWidth() {
		// Returns the font's full line height (ascent plus descent plus leading), not a width.
		return graphics.getFontMetrics().getHeight();
	}

	@Override
	public int getHeight3() {
		// Returns the font ascent. drawText, drawChars and drawOutlineText add it to y, so callers
		// pass the top of the text rather than its baseline.
		return graphics.getFontMetrics().getAscent();
	}

	@Override
	public GraphicsCanvas drawLine(int x1, int y1, int x2, int y2) {
		graphics.drawLine(x1, y1, x2, y2);
		return this;
	}

	@Override
	public GraphicsCanvas fillRect(int x, int y, int w, int h) {
		graphics.fillRect(x, y, w, h);
		return this;
	}

	@Override
	public GraphicsCanvas clearRect(int color, int x, int y, int w, int h) {
		// The background color stays set on the context after the clear. The true flag reads the
		// top byte as alpha, so 0x00000000 clears to transparent.
		graphics.setBackground(new Color(color, true));
		graphics.clearRect(x, y, w, h);
		return this;
	}

	@Override
	public GraphicsCanvas setStrokeWidth(int s) {
		final BasicStroke a;
		// Keeps the current stroke when it is already an undashed BasicStroke of width s.
		// Otherwise it installs a new BasicStroke with default cap and join, which drops any dash
		// pattern.
		if (!(graphics.getStroke() instanceof BasicStroke) || (a = (BasicStroke)graphics.getStroke()).getDashArray() != null || a.getLineWidth() != s) {
			graphics.setStroke(new BasicStroke(s));
		}
		//Just create a new stroke instance as necessary
		return this;
	}

	@Override
	public GraphicsCanvas setColor(int color) {
		// The top byte is alpha, so 0x80FF0000 is half-transparent red and 0x00FF0000 is fully
		// transparent.
		graphics.setColor(new Color(color, true));
		return this;
	}

	@Override
	public GraphicsCanvas setClip(MergingRectList g) {
		// Null removes clipping entirely and an empty list leaves the current clip untouched.
		// Otherwise the clip becomes the union of all the rectangles, replacing the old clip
		// rather than intersecting it.
		if (g == null) graphics.setClip(null);
		else if (!g.items.isEmpty()) {
			final Area a = new Area();
			final Chainable clip;
			IntRect h;
			int i = (clip = g.items).size();
			while (--i >= 0) {
				h = (IntRect)clip.get(i);
				a.add(new Area(new Rectangle(h.getX(), h.getY(), h.getWidth(), h.getHeight())));
			}
			graphics.setClip(a);
		} else return this;
		return this;
	}

	@Override
	public GraphicsCanvas rotate(double angle, double x, double y) {
		// The angle is taken in degrees and converted for Graphics2D, which rotates about x,y.
		graphics.rotate(MathUtil.toRadians(angle), x, y);
		return this;
	}

	@Override
	public GraphicsCanvas applyCommands(CommandList state) {
		// An empty list leaves the clip unchanged.
		if (!state.list.isEmpty()) {
			final Chainable items;
			final Area a = new Area();
			// Starts from the current clip, or from an empty area when the context has none.
			if (graphics.getClip() != null) a.add(new Area(graphics.getClip()));
			int i = (items = state.list).size();
			Pair bounds;
			PointListener path;
			// Entries are applied from last to first.
			while (--i >= 0) {
				path = (PointListener)(bounds = (Pair)items.get(i)).first;
				switch ((Byte)bounds.second) {
					// Mode 1 clears the area and falls through to mode 2, so it replaces
					// everything so far with this path. For example, entries [add A, replace B]
					// apply B first and then add A, giving the union of A and B. Modes 3 to 5
					// subtract, intersect and exclusive-or.
					case 1:
						a.reset();
					case 2:
						a.add(toArea(path));
						break;
					case 3:
						a.subtract(toArea(path));
						break;
					case 4:
						a.intersect(toArea(path));
						break;
					case 5:
						a.exclusiveOr(toArea(path));
						break;
					default: throw new IllegalArgumentException(bounds.toString());
				}
			}
			graphics.setClip(a);
		} else return this;
		return this;
	}

	@Override
	public GraphicsCanvas setScale(float x, float y) {
		// Replaces the whole transform, so earlier translations and rotations on the context are
		// lost while Painter's recorded x and y stay as they were.
		graphics.setTransform(new AffineTransform(x, 0, 0, y, 0, 0));
		return this;
	}

	@Override
	public GraphicsCanvas drawText(String t, float x, float y) {
		graphics.drawString(t, x, y + getHeight3());
		return this;
	}

	@Override
	public GraphicsCanvas drawChars(char[] data, int from, int to, int x, int y) {
		// Graphics.drawChars takes an offset and a length, so to is passed through as the
		// character count.
		graphics.drawChars(data, from, to, x, y + getHeight3());
		return this;
	}

	@Override
	public GraphicsCanvas restoreState(CanvasState state) {
		final CanvasState d;
		// Translates by the difference between the saved and current origin. For example, a saved
		// 10 and a current 25 give -15.
		translate2((d = state).originX - super.x, d.originY - y);
		// The clip is set after translating back, so the saved clip is read in the same coordinate
		// space it was captured in.
		graphics.setClip(d.clip);
		graphics.setColor(d.color);
		graphics.setStroke(d.stroke);
		return this;
	}

	@Override
	public GraphicsCanvas setFont(Font2 src) {
		return setFont((Loader2)src);
	}

	@Override
	public GraphicsCanvas useFont(Font2 source) {
		return setFont((Loader2)source);
	}

	@Override
	public GraphicsCanvas drawOutlineText(String text, float x, float y) {
		// Builds glyph outlines at the ascent-shifted position and strokes them with the current
		// stroke and color instead of filling them.
		final Shape outline = graphics.getFont().createGlyphVector(graphics.getFontRenderContext(), text).getOutline(x, y + getHeight3());
		graphics.draw(outline);
		return this;
	}

	@Override
	public GraphicsCanvas setHint(int h) {
		// 0 does nothing, and 1 to 3 choose nearest-neighbor, bilinear or bicubic image
		// interpolation. 17 to 19 set text anti-aliasing on, to the configured or desktop value,
		// or off. Any other value throws.
		switch (h) {
			case 0:
				break;
			case 1:
				graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
				break;
			case 2:
				graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				break;
			case 3:
				graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				break;
			case 17:
				graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				break;
			case 18:
				graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, textAntialiasHint);
				break;
			case 19:
				graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
				break;
			default:
				throw new IllegalArgumentException(Integer.toString(h));
		}
		return this;
	}

	@Override
	public GraphicsCanvas setTracking(float tracking) {
		final HashMap features;
		(features = new HashMap()).put(TextAttribute.TRACKING, Float.valueOf(tracking));
		// Derives a new font with the tracking attribute, so repeated calls replace the spacing
		// rather than add to it.
		graphics.setFont(graphics.getFont().deriveFont(features));
		return this;
	}

	@Override
	public GraphicsCanvas fillPolygon(int[] x, int[] y) {
		// Uses the shorter array's length, so extra points in the longer array are ignored.
		graphics.fillPolygon(x, y, MathUtil.min(x.length, y.length));
		return this;
	}

	@Override
	public GraphicsCanvas fillPath(PathBuilder path, int x, int y) {
		final Path2D.Float a;
		appendPath(path, a = new Path2D.Float());
		// The offset applies only to this fill and is undone afterwards, which leaves Painter's
		// recorded origin untouched.
		graphics.translate(x, y);
		graphics.fill(a);
		graphics.translate(-x, -y);
		return this;
	}

	@Override
	public GraphicsCanvas drawRoundRect(int x, int y, int w, int h, int arcWidth, int archHeight) {
		// Subtracts one for the same reason as drawRect, so the box covers exactly w by h pixels.
		graphics.drawRoundRect(x, y, w - 1, h - 1, arcWidth, archHeight);
		return this;
	}

	@Override
	public GraphicsCanvas drawRect(int x, int y, int w, int h) {
		// Graphics outlines cover w+1 by h+1 pixels, so both sizes are reduced by one.
		// drawRect(0,0,10,10) then spans pixels 0 to 9.
		graphics.drawRect(x, y, w - 1, h - 1);
		return this;
	}

	@Override
	public GraphicsCanvas drawEllipse(int x, int y, int w, int h) {
		// Draws a full-circle arc that starts at 90 degrees and sweeps -360, that is, clockwise
		// from the top, with the same one-pixel size reduction as drawRect.
		graphics.drawArc(x, y, w - 1, h - 1, 90, -360);
		return this;
	}

	@Override
	public Painter translate(double x, double y) {
		return translate2(x, y);
	}
}
