/*
 * Loads a subtitle file and serves its events by time. The constructor picks a decoder for the
 * detected charset, and parseEvents fills events sorted by start time. Each event holds its end
 * time, its own line characters and its field spans. prepareText appends the next event covering a
 * time and moves eventIndex past it. render reads the event at eventIndex - 1, so it must follow a
 * prepareText call that produced text.
 */
package lib;

import java.io.FileInputStream;

public class FileRenderer extends SubtitleRenderer {
    public final SortedList<Triple> events;
    public int eventIndex = 0;

    public FileRenderer(String s) {
        try {
            this.events = new SortedList<>(1024);
            FileInputStream stream = new FileInputStream(s);
            try {
            InputStreamSource source = new InputStreamSource(stream);
            ByteReader reader;
            // UTF-8 is the detection fallback. UTF-8 and both UTF-16 byte orders get direct
            // decoders, and other charsets go through a Reader.
            String charset = PathUtils.detectCharset(reader = new ByteReader(source), "UTF-8");
            CharInput decoder;
            switch (charset) {
                case "UTF-8":
                    decoder = new Utf8CharInput(reader);
                    break;
                case "UTF-16BE":
                    decoder = new ByteSourceCharInput(reader, true);
                    break;
                case "UTF-16LE":
                    decoder = new ByteSourceCharInput(reader, false);
                    break;
                default:
                    decoder = new ReaderCharInput(new StreamAdapter(reader, true), charset);
            }

            // The decoder and then the stream are closed even when parsing throws, and anything
            // thrown leaves unchecked through sneakyThrow.
            try {
                this.parseEvents(decoder, this.events, this.getEventFormat(), this.getTextBuffer());
            } finally {
                decoder.close();
            }
            } finally {
                stream.close();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Shares the parsed events and, through super, the styles and event format, while this copy's
     * eventIndex starts at 0.
     */
    public FileRenderer(FileRenderer k) {
        super(k);
        this.events = k.events;
    }

    protected void parseEvents(CharInput decoder, SortedList<Triple> events, EventFormat eventFormat, TextBuffer textBuffer) {
        char[] marker = "[Events]".toCharArray();
        boolean found;
        // Read lines until one equals "[Events]" after trimming
        do {
            // Lines pile up in textBuffer so parseHeader can read the whole header later. Running
            // out of lines before [Events] throws.
            int lineStart = textBuffer.length;
            if (!decoder.readLine(textBuffer, false)) {
                throw new IllegalArgumentException();
            }

            int start = lineStart;
            int end = textBuffer.length;
            if (end - start >= marker.length) {
                for (; start < end && textBuffer.buffer[start] <= ' '; start++) {
                }
                while (--end >= start) {
                    if (textBuffer.buffer[end] > ' ') {
                        end++;
                        break;
                    }
                }
                found = textBuffer.equalsChars(start, end, marker, marker.length);
            } else {
                found = false;
            }
        } while (!found);

        // The line after [Events] is taken as its Format line. Start and End must come no later
        // than Text, because each event is split into only textIndex + 1 fields.
        decoder.readLine(textBuffer, false);
        this.parseHeader(textBuffer, textBuffer.length);
        if (eventFormat.textIndex < 0
                || eventFormat.startIndex < 0 || eventFormat.startIndex > eventFormat.textIndex
                || eventFormat.endIndex < 0 || eventFormat.endIndex > eventFormat.textIndex) {
            throw new IllegalArgumentException();
        }

        while (decoder.readLine(textBuffer, true)) {
            IntPairList spans = new IntPairList(eventFormat.textIndex + 1);
            int comma;
            // Lines without a comma are skipped. A colon before the first comma ends a prefix, so
            // "Dialogue: 0,0:00:01.00,..." is kept from the 0 after the space.
            if ((comma = textBuffer.indexOfChar(0, textBuffer.length, ',')) >= 0) {
                int colon;
                int start;
                if ((colon = textBuffer.indexOfChar(0, comma, ':')) < 0) {
                    start = 0;
                } else {
                    start = textBuffer.skipWhitespaceForward(colon + 1, textBuffer.length);
                }

                char[] line = new char[textBuffer.length - start];
                textBuffer.copyChars(start, line, 0, line.length);
                // The spans index this private copy, not the shared buffer. Events with equal
                // start keys sit side by side, which prepareText relies on.
                TextBuffer.splitCommas(line, 0, line.length, spans.firsts.length, spans);
                long startTime = Conversions.parseTimeMillis(line, spans.firsts[eventFormat.startIndex], spans.seconds[eventFormat.startIndex]);
                long endTime = Conversions.parseTimeMillis(line, spans.firsts[eventFormat.endIndex], spans.seconds[eventFormat.endIndex]);
                events.putChained(startTime, new Triple(endTime, line, spans));
            }
        }
    }

    @Override
    protected final void prepareText(long time, TextBuffer text) {
        ArrayMap map = this.events;
        // limit counts the events starting at or before time: it looks up time + 1 and steps back
        // to the first equal key, or decodes a miss as -1 - position. With keys 1000, 2000, 2000,
        // 3000, time 1999 gives limit 1 and time 2500 gives limit 3.
        Long key = time + 1L;
        int position;
        // Move back to the first entry whose key equals time + 1
        found:
        {
            int index;
            if ((index = map.indexOf(key)) > 0) {
                do {
                    if (--index < 0) {
                        position = 0;
                        break found;
                    }
                } while (map.elementAt(index).equals(key));
                position = index + 1;
            } else {
                position = index;
            }
        }

        int limit = position;
        if (position < 0) {
            limit = -1 - limit;
        }

        // A seek back before the last event handed out restarts the scan at 0.
        if (this.eventIndex > 0 && time < (Long) this.events.elementAt(this.eventIndex - 1)) {
            this.eventIndex = 0;
        }

        // Returns one event per call, so draw's repeated calls collect every overlapping event.
        // When none is left, the cursor moves to limit, and the missing text ends draw's loop.
        for (int index = this.eventIndex; index < limit; index++) {
            if (MathUtil.inRange(time, ((Long) this.events.elementAt(index)).longValue(), ((Long) ((Triple) this.events.valueAt(index)).first).longValue())) {
                text.appendCharArray((char[]) ((Triple) this.events.valueAt(index)).second);
                this.eventIndex = index + 1;
                return;
            }
        }

        this.eventIndex = limit;
    }

    @Override
    protected int render(FontResolver renderState, RenderedTextBlock layer, EventFormat eventFormat, IntPairList spanBuffer, Graph styles, int width, int height, float scaleX, float scaleY, TextBuffer textBuffer, int textStart, int textEnd, String fontName, int alignment, int marginV) {
        // The stored spans fit as they are because draw cleared the buffer before this event's
        // chars were appended at offset 0. The Text field is then stretched to textEnd.
        int index = this.eventIndex - 1;
        spanBuffer.size = 0;
        IntPairList stored;
        int[] firsts = (stored = (IntPairList) ((Triple) this.events.valueAt(index)).third).firsts;
        int[] seconds = stored.seconds;
        int count = stored.size;
        spanBuffer.ensureCapacity(MathUtil.max(count, eventFormat.textIndex + 1));
        System.arraycopy(firsts, 0, spanBuffer.firsts, spanBuffer.size, count);
        System.arraycopy(seconds, 0, spanBuffer.seconds, spanBuffer.size, count);
        spanBuffer.size += count;
        spanBuffer.seconds[eventFormat.textIndex] = textEnd;
        return layer.render(renderState, eventFormat, spanBuffer, styles, width, height, scaleX, scaleY, textBuffer,
                ((Long) this.events.elementAt(index)).longValue(),
                ((Long) ((Triple) this.events.valueAt(index)).first).longValue(), fontName, alignment, marginV);
    }

    /**
     * The unchecked cast lets a checked exception leave without a throws clause, and the return
     * type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
