/*
 * Static logging entry point. log drops any call whose level number is above the configured
 * threshold (6 by default) and renders the rest through ObjectDumper. It then writes each line
 * straight to every sink, or hands it to queue once that has been set. A console sink is
 * registered at class load unless the configuration turns it off.
 */
package lib;

public abstract class BaseLogger {
    static final ObjectList sinks = new ObjectList(2);

    private static byte level = (byte) JsonConfigLoader.lookupOrDefault("dlogger", "level", (byte) 6);

    static QueueList queue;
    private static final TextBuffer buffer = new TextBuffer();
    private static final int maxTrace = (int)JsonConfigLoader.lookupOrDefault("dlogger", "maxTrace", 10);

    BaseLogger() {
    }

    static {
        if ((boolean) JsonConfigLoader.lookupOrDefault("dlogger", "console", true))
            addSinks(new ConsoleLogSink());
    }

    /**
     * Add the given sinks to {@code BaseLogger.sinks}
     */
    public static final void addSinks(LogSink... newSinks) {
        for (final var e : newSinks) {
            sinks.add(e);
        }
    }

    /**
     * The main static API for enqueueing and processing {@code Object[]} of data for logging.
     */
    public static final synchronized void log(byte level, Object... msg) {
        if (level > BaseLogger.level) return;
        final var buf = buffer;
        // The one buffer is reused on every call, and the method being synchronized keeps calls
        // from interleaving in it.
        buf.setLength(0);
        final String line;
        if (queue == null) {
            line = ObjectDumper.dumpWithHeader(buf, level, maxTrace, msg).toString();
            // Sinks are visited from the last added back to the first.
            for (int i = sinks.size(); --i >= 0; )
                ((LogSink) sinks.get(i)).write2(line);
            return;
        }
        queue.offer2(ObjectDumper.dumpWithHeader(buf, level, maxTrace, msg).toString());
    }

}
