package lib;

/** Simple, fast and small utilities for processing & categorizing character data. */
public final class CharClasses {
    /** whether the given integer is an ASCII letter */
    public static boolean isAsciiLetter(int c) {
        return (c >= 'a' && c <= 'z')
                || (c >= 'A' && c <= 'Z');
    }

    /** whether the given integer is an ASCII digit */
    public static boolean isAsciiDigit(int c) { return (c >= '0' && c <= '9'); }

    /**
     * Determine whether the given character is a visible, non-space character.
     *
     * @param c the character
     */
    public static boolean isVisibleNonSpace(int c) {
        // 12288 is the ideographic space; 8192..8207 are the Unicode spaces, zero-width characters
        // and direction marks.
        if (c == ' ' || c == 12288
                || (c>= 8192 && c <= 8207)) return false;
        else return isPrintable(c);
    }

    public static boolean isPrintable(int c) {
        // Rejects controls below 32, the range 127..161, the byte order mark 65279, and everything
        // above 65534.
        return c < 32 ? false
                      : c <= '~' ? true
                                 : c <= 161 ? false
                                            : (c != 65279
                                               && c <= 65534);
    }
}
