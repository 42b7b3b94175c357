/*
 * Tests file names against a list of string patterns under one of several matching modes and also
 * orders files by name. As a FileFilter it passes every directory, so walkFiles recurses fully and
 * collects only files whose names match. Its static helpers copy files, read text with charset
 * detection through PathUtils, and write text preceded by a byte order mark.
 */
package lib;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import lombok.SneakyThrows;

public final class PatternFilter implements FileFilter, FilenameFilter, ObjectComparator {
    private final boolean ignoreCase;
    private final int mode;
    private final String[] patterns;
    /**
     * Regular files go through FileChannel.transferTo, looping because one call may move fewer
     * bytes than asked; anything else is copied through the buffer. The target is truncated first.
     * The channel loop also stops if a call moves nothing.
     */
    public static void copyFile(File from, File to) throws IOException {
        FileInputStream in = new FileInputStream(from);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(to, false);
            byte[] buffer = new byte[4096];
            if (from.isFile()) {
                FileChannel inChannel = in.getChannel();
                FileChannel outChannel = out.getChannel();
                long pos = 0;
                long leftSize = from.length();
                long rc;

                while(leftSize > 0L && (rc = inChannel.transferTo(pos, leftSize, outChannel)) > 0L) {
                    pos += rc;
                    leftSize -= rc;
                }
            } else {

                StreamUtils.copyStream(in, out, buffer);
            }
        } finally {
            if (out != null) {
                out.close();
            }
            in.close();
        }
    }
    /**
     * Returns null when the file can't be read, and an empty encoding triggers detection with
     * UTF-8 as the default. With singleFile, detection runs on the open stream, so a found mark is
     * skipped before the bytes are collected. Otherwise detection opens the file separately and
     * the whole file is then read and decoded. Either way the text is trimmed.
     */
    @SneakyThrows
    public static String readText(File file, boolean singleFile, String encoding) {

        if (!file.canRead()) {
            return null;
        }
        String ret;

        if (singleFile) {
            try (FileInputStream fis = new FileInputStream(file)) {

                ByteReader reader = new ByteReader(new InputStreamSource(fis));
                if (StringUtil.isNullOrEmpty(encoding)) {
                    encoding = PathUtils.detectCharset(reader,"UTF-8");
                }

                GrowableByteBuffer buffer = new GrowableByteBuffer();
                byte[] b = new byte[1024];
                StreamUtils.copyAll(reader, buffer, b);

                // Only the first size bytes of the growable buffer hold data.
                ret = new String(buffer.buffer, 0, buffer.size, encoding).trim();
            }
        } else {
            if (StringUtil.isNullOrEmpty(encoding)) {
                encoding = PathUtils.detectFileCharset(file,"UTF-8");
            }

            byte[] all = StreamUtils.readFileBytes(file);
            ret = new String(all,encoding).trim();
        }
        return ret;
    }
    /**
     * Uses the whole-file branch of readText; a null or empty charset means detection with UTF-8
     * as the default.
     */
    public static String readTextFile(String filePath, String charset) {
        File file = new File(filePath);
        return readText(file, false, charset);
    }

    /**
     * Truncates the file and writes the mark straight to the stream before the writer exists, so
     * the mark precedes the encoded text. Charsets unknown to writeBom get no mark. An unsupported
     * charset name fails only after the truncation.
     */
    @SneakyThrows
    public static void writeText(File cache, String content, String charset) {
        try (FileOutputStream fos = new FileOutputStream(cache)) {
            PathUtils.writeBom(charset, fos);
            try (OutputStreamWriter writer = new OutputStreamWriter(fos, charset)) {
                writer.write(content);
            }
        }
    }


    /**
     * Depth-first: the filter is applied to each directory listing, and a directory whose listing
     * is null is skipped without error.
     */
    public static void walkFiles(File dir, FileFilter filter, Chainable res) {

        File[] children =  dir.listFiles(filter);
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                walkFiles(child, filter, res);
            } else {
                res.add(child);
            }
        }
    }
    /**
     * patterns is kept by reference, so later changes to the array change the filter. With
     * ignoreCase only the name is lowered, so patterns must already be lower case to match.
     */
    public PatternFilter(int mode, boolean ignoreCase, String... patterns) {
        this.mode = mode;
        this.ignoreCase=ignoreCase;
        this.patterns=patterns;
    }

    /**
     * Mode 5 with no patterns rejects every file name, so only directories pass.
     */
    public PatternFilter() {
        this(5, false);
    }
    /**
     * Directories pass without a name test; files are judged by name alone.
     */
    @Override
    public final boolean accept(File file) {
        return file.isDirectory() || this.accept((File)null, file.getName());
    }

    @Override
    public final boolean accept(File dir, String name) {
        if (this.ignoreCase) {
            name = CharScanner.lowerCaseOrNull(name);
        }
        String[] patterns;
        int index;
        int count;
        // 0: contains none, 1: contains any, 2: starts with any, 3: ends with any,
        // 4: ends with none, 6: equals none, otherwise: equals any
        switch(this.mode) {
            case 0:
                patterns = this.patterns;
                count = patterns.length;

                for(index = 0; index < count; ++index) {
                    if (name.contains(patterns[index])) {
                        return false;
                    }
                }

                return true;
            case 1:
                patterns = this.patterns;
                count = patterns.length;

                for(index = 0; index < count; ++index) {
                    if (name.contains(patterns[index])) {
                        return true;
                    }
                }

                return false;
            case 2:
                patterns = this.patterns;
                count = patterns.length;

                for(index = 0; index < count; ++index) {
                    if (name.startsWith(patterns[index])) {
                        return true;
                    }
                }

                return false;
            case 3:
                patterns = this.patterns;
                count = patterns.length;

                for(index = 0; index < count; ++index) {
                    if (name.endsWith(patterns[index])) {
                        return true;
                    }
                }

                return false;
            case 4:
                patterns = this.patterns;
                count = patterns.length;

                for(index = 0; index < count; ++index) {
                    if (name.endsWith(patterns[index])) {
                        return false;
                    }
                }

                return true;
            case 5:
            default:
                patterns = this.patterns;
                count = patterns.length;

                for(index = 0; index < count; ++index) {
                    if (name.equals(patterns[index])) {
                        return true;
                    }
                }

                return false;
            case 6:
                patterns = this.patterns;
                count = patterns.length;

                for(index = 0; index < count; ++index) {
                    if (name.equals(patterns[index])) {
                        return false;
                    }
                }

                return true;
        }
    }

    /**
     * Compares bare names by char value, ignoring parent directories. Both arguments must be File
     * instances, or the cast throws ClassCastException.
     */
    @Override
    public final int compare(Object first, Object second) {
        File firstFile = (File)first;
        File secondFile = (File)second;
        return firstFile.getName().compareTo(secondFile.getName());
    }
}
