/*
 * Holds the bitmap and Painter for one rendered event, draws an event's text into them, records
 * its time span and returns its layer.
 */
package lib;

public final class RenderedTextBlock {
    long startTime;
    long endTime;
    BitmapFactory bitmap;

    RenderedTextBlock(BitmapFactory bitmap, Painter g) {
        this.bitmap = bitmap;
        this.graphics = g;
    }

    Painter graphics;

    /**
     * Resets the painter before releasing the bitmap; a second call does nothing because the
     * bitmap is then null.
     */
    final void release() {
        if (bitmap == null) return;
        graphics.reset();
        graphics = null;
        bitmap.release();
        bitmap = null;
    }

    final int render(FontResolver fontResolver, EventFormat format, IntPairList rangeList, Graph graph,
                     int width, int height, float scaleX, float scaleY,
                     TextBuffer buf, long startTime, long endTime,
                     String fontPath, int fontStyle, int fontSize) {
        this.startTime = startTime;
        this.endTime = endTime;

        int layer = 0;
        // Without an effect field the layer stays 0.
        if (format.effectIndex >= 0) {
            layer = Conversions.parseInt(buf.buffer,
                    rangeList.firsts[format.effectIndex],
                    rangeList.seconds[format.effectIndex]);
        }

        String styleName;
        // A leading '*' is dropped from the style name, e.g. "*Default" is looked up as "Default".
        if (buf.buffer[rangeList.firsts[format.styleIndex]] == '*') {
            styleName = buf.substringRange(rangeList.firsts[format.styleIndex] + 1,
                    rangeList.seconds[format.styleIndex] - rangeList.firsts[format.styleIndex] - 1);
        } else {
            styleName = buf.substringRange(rangeList.firsts[format.styleIndex],
                    rangeList.seconds[format.styleIndex] - rangeList.firsts[format.styleIndex]);
        }

        // fall back to the first style when the name is unknown
        var style = (SubtitleStyle) graph.lookup(styleName);
        // With no styles at all the style passed on as default stays null.
        if (style == null && !graph.isEmpty()) {
            style = (SubtitleStyle) graph.valueAt(0);
        }

        var builder = new LineLayoutBuilder();
        // The text range is read from rangeList before drawLine reuses that list for line ranges.
        builder.drawLine(fontResolver, graphics, graph, style, buf,
                rangeList.firsts[format.textIndex], rangeList.seconds[format.textIndex],
                rangeList, width, height, scaleX, scaleY, fontPath, fontStyle, fontSize);

        return layer;
    }
}
