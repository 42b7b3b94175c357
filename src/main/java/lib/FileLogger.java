/*
 * Sends log lines to a file under the configured directory. start runs once a file path is
 * configured: it prunes old log files, creates BaseLogger.queue, registers this sink, opens the
 * writer and starts a daemon LogPump thread. From then on log only enqueues, and the pump thread
 * performs the writes. Files are named by day of month, so each name recurs every month.
 */
package lib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Calendar;

/** A log sink writing to daily log files, fed from a queue by a background thread. */
public class FileLogger extends BaseLogger implements LogSink {
    private final String path;
    final long maxBytes;
    private boolean flushEach = (Boolean) JsonConfigLoader.lookupOrDefault("dlogger", "flush", true);
    private Writer writer;

    File currentFile;

    public static void start () {
        // Once queue exists, further calls return at once.
        if (queue !=null) return;
        String path;
        if (CharScanner.isNullOrEmpty(
                 path = (String)JsonConfigLoader.lookupOrDefault("dlogger", "file", null)))
            return;

        // log retention / cleanup .
        int daysToKeep = (int)JsonConfigLoader.lookupOrDefault("dlogger", "days", -1);
        // The default 100 << 20 is 104,857,600 bytes.
        final long maxBytes = (int)JsonConfigLoader.lookupOrDefault("dlogger", "size", 100 << 20/*MB*/);

        if (daysToKeep >= 0) {
            final File someFile = logFileFor(path, Calendar.getInstance());
            final String ext = PathUtils.getExtension(someFile.getName());
            // For example, keeping 7 days puts the cutoff 604,800,000 ms before now.
            final long cutoff = System.currentTimeMillis() - (daysToKeep * 24L * 60L * 60L * 1000L);
            final File[] oldFiles = someFile.getParentFile().listFiles((FilenameFilter) new PatternFilter(3, false, ext));
            if (oldFiles != null) for (File f : oldFiles) {
                if (f.lastModified() < cutoff) {
                    f.delete();
                }
            }
        }

        // The queue is created before the sink is added; from this point log enqueues instead of
        // writing directly.
        queue = new QueueList(true, Integer.MAX_VALUE);
        var logger = new FileLogger(path, maxBytes);

        addSinks(logger);

        logger.openWriter();

        var pump = new Thread(new LogPump(logger));
        pump.setName(FileLogger.class.getSimpleName());
        pump.setDaemon(true);
        pump.start();

    }

    public static void closeAll() {
        for (int i = sinks.size(); --i >= 0; )
            ((LogSink) sinks.get(i)).flush();
    }

    /**
     * Yields path/log/<day of month>.log, so day 5 gives 5.log.
     */
    private static File logFileFor(String path, Calendar now) {
        return new File(PathUtils.joinPath(
                            new String[] {path, "log",
                                          now.get(Calendar.DATE) + ".log"}));
    }

    private FileLogger(String path, long maxBytes) {
        this.path = path;
        this.maxBytes = maxBytes;
    }

    /**
     * Two loggers are equal when they write to the same base path.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FileLogger)
            return path.equals(((FileLogger)obj).path);
        return false;
    }


    final void openWriter() {

        try {
            Calendar now = Calendar.getInstance();
            final File file = logFileFor(path, now);
            currentFile = file;
            file.getParentFile().mkdirs();
            // A file written within the last day is appended to, so a restart or a reopen after
            // closeAll keeps the day's entries; one left from the same date of an earlier month,
            // or one past the size limit, is truncated.
            var fos = new FileOutputStream(file, file.length() < maxBytes
                    && now.getTimeInMillis() - file.lastModified() < 24L * 60L * 60L * 1000L);
            var old = writer;
            writer = new OutputStreamWriter(fos, "UTF-8");

            if (old != null)
                try { old.close(); } catch (Exception ignored) {
                }

        } catch (IOException e) {
            // On failure, writer keeps its previous value, which may be null.
            return;
        }

    }

    private Writer currentWriter() {
        // A writer closed by flush or closeAll is reopened on the next write.
        if (writer == null)
            openWriter();
        return writer;
    }

    @Override
    public final synchronized void write2(String str) {
        
       try {
           final Writer wo = currentWriter();
           wo.write(str);
           // With flushing turned off in the configuration, output is left buffered until the
           // writer is flushed or closed.
           if (!flushEach) return;
           wo.flush();
       } catch (Exception e) {}

    }

    @Override
    public final synchronized void flush() {
        if (writer != null) {
            try {
                // Closing and clearing the writer makes the next write2 open the file again.
                writer.close();
                writer = null;
            } catch (Exception e) {}
        }
    }
}
