/*
 * Renders one script string supplied from outside as a subtitle layer. loadScript reads styles and
 * an event column layout from a header. setScript sets the event line and its two time bounds,
 * which prepareText checks and render passes to the layer.
 */
package lib;

public final class AssRenderer extends SubtitleRenderer {
    private volatile String script = null;
    private volatile long endTime = Long.MAX_VALUE;
    private volatile long startTime2 = 0L;

    public final void loadScript(String s) {
        TextBuffer text;
        // Without an [Events] section, a Format line with no Start or End column is appended so
        // parseHeader finds one. With one, the parsed indices are shifted below to that same
        // layout.
        if ((text = new TextBuffer(s)).indexOfText("[Events]") < 0) {
            text.removeLastToken();
            text.appendString("\n[Events]\n").appendString("Format:ID,Layer,Style,Name,MarginL,MarginR,MarginV,Effect,Text\n");
            this.parseHeader(text, text.length);
            return;
        }
        this.parseHeader(text, text.length);
        EventFormat format;
        (format = this.getEventFormat()).layerIndex = 1;
        format.startIndex = -1;
        format.endIndex = -1;
        --format.styleIndex;
        --format.nameIndex;
        --format.marginLIndex;
        --format.marginRIndex;
        --format.marginVIndex;
        --format.effectIndex;
        --format.textIndex;
    }

    public final void setScript(String script, long endTime, long startTime2) {
        this.script = script;
        this.endTime = endTime;
        this.startTime2 = startTime2;
    }

    @Override
    protected final void prepareText(long time, TextBuffer text) {
        if (MathUtil.inRange(time, this.endTime, this.startTime2)) {
            text.appendString(this.script);
        }

    }

    @Override
    protected final int render(FontResolver renderState, RenderedTextBlock layer, EventFormat format, IntPairList spans, Graph styles, int width, int height, float scaleX, float scaleY, TextBuffer text, int textStart, int textEnd, String fontName, int alignment, int marginV) {
        spans.size = 0;
        TextBuffer.splitCommas(text.buffer, textStart, textEnd, format.textIndex + 1, spans);
        int result = layer.render(renderState, format, spans, styles, width, height, scaleX, scaleY, text, this.endTime, this.startTime2, fontName, alignment, marginV);
        // Moving endTime to Long.MAX_VALUE after the layer is built changes the range prepareText
        // checks until setScript sets it again.
        this.endTime = Long.MAX_VALUE;
        return result;
    }
}
