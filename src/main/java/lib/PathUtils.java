/*
 * String-level path handling: joining parts with "." and ".." resolution, separator conversion,
 * and file name, extension and base name extraction. Separately it covers byte order marks:
 * writeBom emits them, and detectCharset recognises the same byte sequences and skips past them.
 * The remaining helpers compare files through their canonical forms and report where a class was
 * loaded from.
 */
package lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import lombok.SneakyThrows;

public final class PathUtils {
    /**
     * Resolves relative against base by string rules alone. Base is first cut back to its
     * directory prefix; a leading separator keeps only base's root, "./" is dropped and each "../"
     * climbs one level. The result is null when base is empty or has no separator to climb to.
     * relative must be non-empty, because its first char is read unguarded.
     */
    private static String resolvePath(String base, String relative, char separator) {
        String current = base;
        String rest = relative;
        String resolved = null;

        while (!StringUtil.isNullOrEmpty(current)) {
            // Cuts a trailing file name off base, so "a/b.txt" becomes "a/" before relative is
            // applied.
            if (!CharScanner.endsWithChar(current, separator)) {
                current = parentPrefix(current, separator, 1);
                continue;
            }

            // A base of "." plus the separator contributes nothing, so the result is relative
            // unchanged.
            if (current.length() == 2 && current.charAt(0) == '.') {
                resolved = rest;
                break;
            }

            // An absolute part keeps base only up to its first separator, so base "c:/x/" with
            // "/y" gives "c:/y".
            if (rest.charAt(0) == separator) {
                int index = current.indexOf(separator);
                String root = index < 0 ? null : current.substring(0, index + 1);
                resolved = root + rest.substring(1);
                break;
            }

            if (rest.charAt(0) == '.') {
                if (rest.length() == 1) {
                    resolved = current;
                    break;
                }

                if (rest.charAt(1) == separator) {
                    resolved = current + rest.substring(2);
                    break;
                }

                // Names such as ".x" or "..x" fall through to the plain append below.
                if (rest.charAt(1) == '.') {
                    if (rest.length() == 2) {
                        resolved = parentPrefix(current, separator, 2);
                        break;
                    }

                    // Each "../" is consumed and the loop retries with the parent, so "a/b/c/"
                    // with "../../d" gives "a/d". Climbing above the first separator yields null.
                    if (rest.charAt(2) == separator) {
                        rest = rest.substring(3);
                        if (rest.length() > 0) {
                            current = parentPrefix(current, separator, 2);
                            continue;
                        }

                        // A trailing "../" with nothing after it gives the parent, so "a/b/"
                        // becomes "a/".
                        resolved = parentPrefix(current, separator, 2) + rest;
                        break;
                    }
                }
            }

            resolved = current + rest;
            break;
        }

        try {
            File f1 = new File(resolved);
            File f2 = new File(base, relative);
            isSameFile(f1, f2);
        } catch (IOException | NullPointerException e) {
        }

        return resolved;
    }

    /**
     * Folds the parts left to right through resolvePath, adding a separator to the running result
     * when it lacks one. Null or empty parts after the first are skipped. No parts gives null, and
     * a single part is returned untouched. With '/', "a/b" and "../c" give "a/c".
     */
    public static String join(char separator, String... parts) {
        if (parts.length == 0) {
            return null;
        } else if (parts.length == 1) {
            return parts[0];
        } else {
            String result = parts[0];

            for (int index = 1; index < parts.length; ++index) {
                if (StringUtil.isNullOrEmpty(parts[index])) {
                    continue;
                }

                if (CharScanner.endsWithChar(result, separator)) {
                    result = resolvePath(result, parts[index], separator);
                    continue;
                }

                result = resolvePath(result + separator, parts[index], separator);
            }

            return result;
        }
    }

    /**
     * 路径拼接辅助函数
     * joinPath("dir1", "dir2")
     */
    public static String joinPath(String... parts) {
        // Joins with the platform separator only; parts written with the other separator are not
        // converted here.
        return join(File.separatorChar, parts);
    }


    /**
     * On a '/' platform backslashes become '/'; elsewhere '/' becomes the platform separator, so
     * on Windows "a/b" turns into "a\b".
     */
    public static String normalizeSeparators(String path) {

        if (path == null) {
            return null;
        } else if ('/' == File.separatorChar) {
            return path.replace('\\', File.separatorChar);
        } else {
            return path.replace('/', File.separatorChar);
        }
    }
    /**
     * Unlike normalizeSeparators, this leaves paths untouched on '/' platforms, so backslashes
     * survive there.
     */
    public static String toNativeSeparators(String path) {
        if (path != null && '/' != File.separatorChar) {
            return path.replace('/', File.separatorChar);
        } else {
            return path;
        }
    }

    /**
     * Returns the text up to and including the last separator at or before length minus
     * offsetFromEnd, or null. Offset 1 can match a trailing separator: "a/b/" stays "a/b/". Offset
     * 2 skips it: "a/b/" gives "a/".
     */
    private static String parentPrefix(String path, char separator, int offsetFromEnd) {

        if (StringUtil.isNullOrEmpty(path)) {
            return null;
        } else {
            int index;
            if ((index = path.lastIndexOf(separator, path.length() - offsetFromEnd)) < 0) {
                return null;
            } else {
                return path.substring(0, index + 1);
            }
        }
    }

    /**
     * Returns the part after the last separator, so "dir/a.png?x=1" gives "a.png". A '?' at index
     * 0 is kept, because the cut needs an index above zero. A path ending in a separator gives
     * null.
     */
    private static String lastSegment(String path, char separator) {
        if (path == null) {
            return null;
        } else {
            int index;
            // drop a query part after '?'
            if ((index = path.indexOf(63)) > 0) {
                path = path.substring(0, index);
            }

            if (CharScanner.endsWithChar(path, separator)) {
                return null;
            } else {
                return (index = path.lastIndexOf(separator)) < 0 ? path : path.substring(index + 1);
            }
        }
    }
    /**
     * Returns null when there is no dot, the dot is the last char, or a separator follows the dot,
     * so "dir.v1/readme" has no extension.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return null;
        } else {
            int dotIndex;
            if ((dotIndex = path.lastIndexOf(46)) < 0 || dotIndex == path.length() - 1) {
                return null;
            } else if (path.indexOf(File.separatorChar, dotIndex) >= 0) {
                return null;
            } else {
                return path.substring(dotIndex + 1);
            }
        }
    }


    /**
     * Strips directories and any query through lastSegment, then drops everything from the last
     * dot, so "/x/a.tar.gz" gives "a.tar". A name without a dot is returned whole.
     */
    public static String getBaseName(String path) {
        if (path == null) {
            return null;
        } else {
            int dotIndex;
            path = lastSegment(path, File.separatorChar);
            return path == null ? null : (dotIndex = path.lastIndexOf(46)) == -1 ? path : path.substring(0, dotIndex);
        }
    }

    /**
     * Covers five Unicode charset names and GB18030, matched exactly and case-sensitively; any
     * other name, such as "utf-8", writes nothing.
     */
    @SneakyThrows
    public static void writeBom(String charset, OutputStream out) {
        switch (charset) {
            case "UTF-8":
                out.write(0xEF);
                out.write(0xBB);
                out.write(0xBF);
                break;

            case "UTF-16BE":
                out.write(0xFE);
                out.write(0xFF);
                break;

            case "UTF-16LE":
                out.write(0xFF);
                out.write(0xFE);
                break;

            case "UTF-32BE":
                out.write(0x00);
                out.write(0x00);
                out.write(0xFE);
                out.write(0xFF);
                break;

            case "UTF-32LE":
                out.write(0xFF);
                out.write(0xFE);
                out.write(0x00);
                out.write(0x00);
                break;

            case "GB18030":
                out.write(0x84);
                out.write(0x31);
                out.write(0x95);
                out.write(0x33);
                break;
        }
    }
    /**
     * Peeks four bytes between mark and reset. On a match it skips only the mark's length, leaving
     * the source at the first text byte. Without a match the source stays at its start. Fewer than
     * four readable bytes give the default, so a three-byte stream holding only a UTF-8 mark is
     * not detected.
     */
    public static String detectCharset(ByteSource input, String defaultCharset) {
        byte[] bom = new byte[4];
        input.mark(bom.length);
        int bytesRead = StreamUtils.readSourceBlock(input, bom, 0, bom.length, false);
        input.reset();

        if (bytesRead < bom.length) {
            return defaultCharset;
        }

        // Java bytes are signed, so they are widened to 0..255 before comparing with values such
        // as 0xEF.
        int[] bomInts = new int[bom.length];
        ByteCodec.toUnsignedInts(bom, bomInts);

        switch (bomInts[0]) {
            default:
                if (bomInts[0] == 0x00 && bomInts[1] == 0x00) {
                    if (bomInts[2] == 0xFE && bomInts[3] == 0xFF) {
                        StreamUtils.skipFully(input, bom, 4);
                        return "UTF-32BE";
                    }
                }
                if (bomInts[0] == 0x84 && bomInts[1] == 0x31 && bomInts[2] == 0x95 && bomInts[3] == 0x33) {
                    StreamUtils.skipFully(input, bom, 4);
                    return "GB18030";
                }
                break;
            case 0xEF:
                if (bomInts[1] == 0xBB && bomInts[2] == 0xBF) {
                    StreamUtils.skipFully(input, bom, 3);
                    return "UTF-8";
                }
                break;
            case 0xFE:
                if (bomInts[1] == 0xFF) {
                    StreamUtils.skipFully(input, bom, 2);
                    return "UTF-16BE";
                }
                break;

            // The UTF-16LE mark is a prefix of the UTF-32LE one, so the longer pattern is tested
            // first.
            case 0xFF:
                if (bomInts[1] == 0xFE) {
                    if (bomInts[2] == 0x00 && bomInts[3] == 0x00) {
                        StreamUtils.skipFully(input, bom, 4);
                        return "UTF-32LE";
                    } else {
                        StreamUtils.skipFully(input, bom, 2);
                        return "UTF-16LE";
                    }
                }
                break;
        }


        return defaultCharset;
    }
    /**
     * Files under four bytes return the default without being opened; otherwise the stream is
     * closed once detection finishes.
     */
    @SneakyThrows
    public static String detectFileCharset(File file, String defaultCharset) {
        if (file.length() < 4) {
            return defaultCharset;
        }

        try (FileInputStream fis = new FileInputStream(file)) {
            return detectCharset(new ByteReader(new InputStreamSource(fis)), defaultCharset);
        }
    }
    /**
     * Walks up from file's canonical parent and stops at the root. A file is never its own
     * ancestor.
     */
    @SneakyThrows
    public static boolean isAncestor(File ancestor, File file) {
        File canonicalAncestor = ancestor.getCanonicalFile();
        File current = file.getCanonicalFile();

        do {
            if ((current = current.getParentFile()) == null) {
                return false;
            }
        } while (!current.equals(canonicalAncestor));

        return true;
    }

    /**
     * Canonical forms resolve "." and ".." segments, so paths written differently can compare
     * equal.
     */
    public static boolean isSameFile(File file1, File file2) throws IOException {
        return file1.getCanonicalFile().equals(file2.getCanonicalFile());
    }

    /**
     * If the code source URL is not a valid URI, its raw path is percent-decoded with the default
     * charset instead.
     */
    public static String getClassLocation(Class c) {
        URL u = c.getProtectionDomain().getCodeSource().getLocation();
        try {
            return u.toURI().getPath();
        } catch (URISyntaxException e) {
            try {
                return URLDecoder.decode(u.getPath(), Charset.defaultCharset().name());
            } catch (UnsupportedEncodingException ug) {
                // 兜底
                throw new IllegalArgumentException(u.toString());
            }
        }
    }
}
