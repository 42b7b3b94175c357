package lib;

/**
 * Formats the packed version ints of the FFmpeg libraries (major << 16 | minor << 8 | micro).
 */
final class VersionFormat {
    private VersionFormat() {
    }

    static String format(int version) {
        return (version >>> 16) + "." + (version >> 8 & 0xFF) + "." + (version & 0xFF);
    }
}
