package lib;

import java.awt.Font;
import java.util.HashMap;

/**
 * Font cache of the subtitle renderers: each name, size and style is loaded once.
 */
public final class FontResolver {
    private final HashMap<String, Font2> fonts = new HashMap<>();

    public Font2 getFont(String name, int size, boolean bold, boolean italic) {
        int style = (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0);
        return fonts.computeIfAbsent(name + '\0' + size + '\0' + style,
                key -> Loader2.load(name, false, null, style, size));
    }
}
