/*
 * Visits one zip entry at a time for extraction. It casts its two arguments to the stream and the
 * entry and skips any file whose extracted copy already has the entry's timestamp. Otherwise it
 * returns the extractor's result, and false ends the caller's loop.
 */
package lib;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;

public final
class ZipEntryExtractor implements ResultCaller {
    private final ZipExtractor extractor;

    ZipEntryExtractor(ZipExtractor extractor) {
        this.extractor = extractor;
    }

    @Override
    public final
    Object call(int depth, Object p1, Object p2) {
        InputStream p1x = (InputStream) p1;
        ZipEntry p2x = (ZipEntry) p2;
        File destPath = new File(extractor.destination, p2x.getName());
        // skip files that are already extracted
        if (!p2x.isDirectory() && destPath.lastModified() == p2x.getTime())
            return true;
        return extractor.extractEntry(p1x, p2x);
    }
}
