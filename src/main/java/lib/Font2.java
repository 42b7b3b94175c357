package lib;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

/**
 * The AWT-backed font that GraphicsFactory makes for Loader2: a java.awt.Font, handed to the
 * canvas through getSource().
 */
public final class Font2 extends Loader2 {
	private final Font font;

	/**
	 * name wins over family; with neither, the logical "Dialog" font is used. style holds the
	 * java.awt.Font style bits. The pool flag is not used by the AWT fonts.
	 */
	Font2(String name, boolean pool, String family, int style, int size) {
		font = new Font(name != null ? name : family != null ? family : Font.DIALOG, style, size);
	}

	Font2(Font2 base, int style, int size) {
		font = base.font.deriveFont(style, (float) size);
	}

	@Override
	public String[] getNames() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
	}

	@Override
	public Object getSource() {
		return font;
	}

	@Override
	public String getExtension() {
		return font.getFamily();
	}

	@Override
	public int getCount() {
		return font.getNumGlyphs();
	}

	@Override
	public int getSize() {
		return font.getSize();
	}
}
