package lib;

import java.util.Calendar;

/**
 * Runs the FileLogger thread: it takes formatted lines from BaseLogger.queue, writes each to every
 * registered sink, and rolls the file over by time and size. The loop has no normal exit; an
 * InterruptedException ends it quietly, and any other exception is rethrown.
 */
final class LogPump implements Runnable {
    private final FileLogger logger;

    LogPump(FileLogger logger) {
        this.logger = logger;
    }

    @Override
    public final void run() {
        final var queue = BaseLogger.queue;
        final var sinks = BaseLogger.sinks;
        try {
            String msg;
            long lastCheckMinute = -1L;
            do {
                // The one-minute timeout lets the rollover check run even when nothing is being
                // logged.
                msg = (String) queue.pollTimeout(60 * 1000L);
                final var os = logger;
                // once an hour: roll over at midnight, or when the file grew past its limit
                final long nowMinute = System.currentTimeMillis() / 60000L;
                // lastCheckMinute blocks a second check within the same minute. A reopen over the
                // size limit truncates the file, because openWriter appends only below maxBytes.
                if (nowMinute % 60L == 0 && nowMinute != lastCheckMinute) {
                    lastCheckMinute = nowMinute;
                    if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 0)
                        os.openWriter();
                    else if (os.currentFile.length() >= os.maxBytes) {
                        os.openWriter();
                        os.write2("LIMIT!");
                    }
                }

                if (msg != null)
                    try {
                        for (var i = sinks.size(); --i>= 0;)
                            ((LogSink) sinks.get(i)).write2(msg);
                        continue;
                    } catch (IndexOutOfBoundsException ioobe) {
                }
            } while (true);
        } catch (Exception e) { if (!(e instanceof InterruptedException)) throw e; }
    }
}
