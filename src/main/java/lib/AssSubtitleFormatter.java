/*
 * Converts numbered cues (a number line, a "start --> end" timing line, then text lines up to a
 * blank line) into dialogue events keyed by start time. parseEvents first writes a fixed [Events]
 * header into the shared buffer, then reuses that buffer for each cue's number, timing and text.
 * Cue text gets \N line breaks and its first <b>, <i> and <u> pairs turned into override blocks
 * before it is stored.
 */
package lib;

public final class AssSubtitleFormatter extends FileRenderer {
    private final int charWidthQ;
    private final int charWidthCjk;

    public AssSubtitleFormatter(String name) {
        super(name);
        // A 1x1 bitmap supplies a graphics context only for measuring the two widths; it is reset
        // and released right after.
        var bitmap = BitmapFactory.create(1, 1, 0, false);
        var g = bitmap.getFormat();
        g.setFont(Loader2.load("SansSerif", false, null, 0, 32));
        charWidthQ = g.charWidth2('Q');
        charWidthCjk = g.charWidth2('翁');
        g.reset();
        bitmap.release();
    }

    /**
     * Rewrites only the first <tag>...</tag> pair, e.g. with tag b, "<b>hi</b>" becomes
     * "{\b1}hi{\b0}"; an opening tag without a match is still replaced.
     */
    private static void wrapTagPair(TextBuffer buf, int end, String tag) {
        int open = buf.indexOfRange(0, end, "<" + tag + ">");
        if (open < 0) return;
        buf.replaceRange(open, tag.length() + 2, "{\\" + tag + "1}");
        // the opening replacement is two chars longer than the tag it replaced
        int close = buf.indexOfRange(open, end + 2, "</" + tag + ">");
        if (close < 0) return;
        buf.replaceRange(close, tag.length() + 3, "{\\" + tag + "0}");
    }

    @Override
    protected final void parseEvents(CharInput stream, SortedList<Triple> eventMap,
                               EventFormat format, TextBuffer buf) {
        try {
            buf.appendString("[Events]\nFormat:Layer,Style,Text\n");
            parseHeader(buf, buf.length);

            for (;;) {
                buf.setLength(0);
                int prev = buf.length; boolean endsWithBreak = false;
                // skip blank lines up to the next cue number
                while (stream.readLine(buf, false)) {
                    buf.removeLastToken();
                    int len = buf.length;
                    // The first line that grows the buffer is non-blank; at end of input the
                    // buffer stays empty and parsing stops.
                    if (len != prev) break;
                }
                if (buf.isEmpty()) break;
                if (!CharClasses.isAsciiDigit(buf.buffer[0])) continue;

                if (!stream.readLine(buf, true)) break;

                int arrowPos = buf.indexOfText("-->");
                if (arrowPos < 0) break;

                int end2 = buf.skipWhitespaceBackward(0, arrowPos);
                // A comma before the milliseconds, e.g. 00:00:01,500, becomes 00:00:01.500 for the
                // time parser.
                buf.replaceCommasWithDots(0, end2);
                long startTime = Conversions.parseTimeMillis(buf.buffer, 0, end2);

                int start3 = buf.skipWhitespaceForward(arrowPos + 3, buf.length);
                int end3 = buf.length;
                int trimmed3 = buf.skipWhitespaceBackward(start3, end3);
                buf.replaceCommasWithDots(start3, trimmed3);
                long endTime = Conversions.parseTimeMillis(buf.buffer, start3, trimmed3);

                // collect the cue text, joining its lines with \N
                buf.setLength(0);
                int prev2 = buf.length;
                // Each non-blank line is followed by \N until a blank line or end of input, so
                // lines "Hi" and "there" give "Hi\Nthere\N" before the last \N is cut.
                while (stream.readLine(buf, false)) {
                    buf.removeLastToken();
                    int len = buf.length;
                    if (len == prev2) break;
                    buf.appendString("\\N");
                    prev2 = buf.length;
                }

                int total = buf.length;
                int breakLen = "\\N".length();
                if (total >= breakLen) {
                    int from = total - breakLen;
                    endsWithBreak = buf.equalsRegion(from, total, "\\N", breakLen);
                }
                if (endsWithBreak) {
                    int safeTrimLen = buf.length - 2;
                    buf.setLength(safeTrimLen);
                }

                if (buf.isEmpty()) continue;

                int end6 = buf.length;
                wrapTagPair(buf, end6, "b");
                int end7 = buf.length;
                wrapTagPair(buf, end7, "i");
                int end8 = buf.length;
                wrapTagPair(buf, end8, "u");

                // The stored event is "0,0," plus the text, e.g. "0,0,Hi\Nthere", with ranges 0-1
                // for layer, 2-3 for style and 4 to the end for text, matching the three header
                // fields.
                var rangeList = new IntPairList(format.textIndex + 1);
                var tagged = new char[4 + buf.length];
                "0,0,".getChars(0, 4, tagged, 0);
                int sz = buf.length;
                buf.copyChars(0, tagged, 4, sz);

                rangeList.add(0, 1);
                rangeList.add(2, 3);
                rangeList.add(4, tagged.length);

                Triple entry = new Triple(endTime, tagged, rangeList);
                eventMap.putChained(startTime, entry);
            }
        } finally {
            stream.close();
        }
    }

    @Override
    protected final int render(FontResolver fontResolver, RenderedTextBlock target, EventFormat format,
                               IntPairList rangeList, Graph graph, int width, int height, float scaleX,
                               float scaleY, TextBuffer buf, int segIdx, int segCount,
                               String fontPath, int fontStyle, int fontSize) {
        // The scale factors passed in are replaced by a fixed 2.0 on both axes, and the buffer
        // length goes where the segment count does.
        return super.render(fontResolver, target, format, rangeList, graph,
                width, height, 2.0F, 2.0F, buf, segIdx, buf.length,
                fontPath, fontStyle, fontSize);
    }
}
