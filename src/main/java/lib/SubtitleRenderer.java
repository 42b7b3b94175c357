/*
 * Base of the subtitle renderers. It parses a header with [Script Info], [V4+ Styles] and [Events]
 * sections into a play resolution, named styles and event column indices. It then turns the text a
 * subclass yields for a time into bitmap layers drawn onto a canvas. draw asks prepareText for
 * text again and again, has render build one layer per piece and files each layer on a line in
 * activeLines. It then draws every layer whose time range covers the current time and removes the
 * rest. Buffers of removed layers go to a small pool so later layers of the same size can reuse
 * them.
 */
package lib;

public abstract class SubtitleRenderer {
    /**
     * Styles by name, filled by parseHeader and passed to each render call. A copy built from a
     * FileRenderer shares this object.
     */
    private final Graph styles;
    /**
     * Column positions of the event fields, written by parseHeader and read by subclasses through
     * getEventFormat. Copies share this object too.
     */
    private final EventFormat eventFormat;
    private final FontResolver renderState = new FontResolver();
    /**
     * Pool of (BitmapFactory, Canvas) pairs taken from expired layers. draw only adds to it while
     * size is below the backing array length and releases any surplus.
     */
    private final ArrayVector freeRuns = new ArrayVector(2);
    /**
     * Lines keyed by the index render returns. Each line holds a linked chain of layers in the
     * order they were built.
     */
    private final IntObjectMap activeLines = new IntObjectMap(2);
    private final IntPairList spanBuffer = new IntPairList(12);
    /**
     * Scratch buffer reused on each pass: draw clears it before every prepareText call, and
     * FileRenderer also reads its file header into it.
     */
    private final TextBuffer textBuffer = new TextBuffer(256);
    /**
     * Resolution the script is authored for. draw divides the target size by it, and parseHeader
     * replaces values at or below zero with 384 by 288.
     */
    private float playResX;
    private float playResY;
    /**
     * Font settings passed through to render. These defaults match what copyFontFrom(null)
     * restores.
     */
    private String fontName = null;
    private int alignment = 8;
    private int marginV = 128;
    /**
     * draw does nothing for times before startTime and shifts every other time by timeOffset
     * before asking for text.
     */
    private long startTime = 0L;
    private long timeOffset = 0L;

    /**
     * Fills every key slot of activeLines with an empty NodeCursor up front, because draw fetches
     * lines by index and appends to them without creating any.
     */
    private SubtitleRenderer(Graph styles, EventFormat eventFormat, float playResX, float playResY) {
        this.styles = styles;
        this.eventFormat = eventFormat;
        this.playResX = playResX;
        this.playResY = playResY;
        int length = this.activeLines.keys.length;
        while (--length >= 0) {
            this.activeLines.set(length, new NodeCursor());
        }
    }

    /**
     * The -1 play resolution lasts only until parseHeader replaces it with the header's values or
     * with the 384 by 288 defaults.
     */
    public SubtitleRenderer() {
        this(new ArrayMap(4), new EventFormat(), -1.0F, -1.0F);
    }

    /**
     * The casts are needed because private fields of SubtitleRenderer cannot be read through a
     * FileRenderer reference. styles and eventFormat are shared, while buffers, lines, pool, font
     * and timing start fresh.
     */
    protected SubtitleRenderer(FileRenderer k) {
        this(((SubtitleRenderer) k).styles, ((SubtitleRenderer) k).eventFormat, ((SubtitleRenderer) k).playResX, ((SubtitleRenderer) k).playResY);
    }

    protected final EventFormat getEventFormat() {
        return this.eventFormat;
    }

    protected final TextBuffer getTextBuffer() {
        return this.textBuffer;
    }

    public final void setTiming(long startTime, long timeOffset) {
        this.startTime = startTime;
        this.timeOffset = timeOffset;
    }

    public final void setFont(String fontName, int alignment, int marginV) {
        this.fontName = fontName;
        this.alignment = alignment;
        this.marginV = marginV;
    }

    public final void copyFontFrom(SubtitleRenderer i) {
        if (i == null) {
            this.setFont(null, 8, 128);
        } else {
            this.setFont(i.fontName, i.alignment, i.marginV);
        }

    }

    /**
     * Releases every layer still held by any line and every pooled buffer. Each pooled Canvas is
     * reset before its BitmapFactory is released. The lines stay, empty, so draw works after a
     * seek.
     */
    public final void reset() {
        int index = this.activeLines.size;

        NodeCursor line;
        while (--index >= 0) {
            (line = (NodeCursor) this.activeLines.values[index]).reset();

            while (!line.atEnd()) {
                ((RenderedTextBlock) line.current.value).release();
                line.advance();
            }

            line.current = null;
            line.tail = null;
            line.head = null;
            line.count = 0;
        }

        index = this.freeRuns.size;

        while (--index >= 0) {
            Pair p = (Pair) this.freeRuns.get(index);
            ((Painter) p.second).reset();
            ((BitmapFactory) p.first).release();
        }

        this.freeRuns.clearNulls();
    }

    protected final void parseHeader(TextBuffer text, int length) {
        int pos;
        // PlayResX is only looked for after [Script Info], and PlayResY only after the PlayResX
        // value. The +9 skips the key's nine characters, and the value is trimmed up to the line
        // end, so "PlayResX: 1280" gives 1280.0.
        if ((pos = text.indexOfRange(0, length, "[Script Info]")) >= 0 && (pos = text.indexOfRange(pos, length, "PlayResX:")) > 0) {
            pos += 9;
            int lineEnd = text.indexOfChar(pos, length, '\n');
            int valueStart = text.skipWhitespaceForward(pos, lineEnd);
            int valueEnd = text.skipWhitespaceBackward(valueStart, lineEnd);
            this.playResX = (float) Conversions.parseDouble(text.buffer, valueStart, valueEnd);
            if ((pos = text.indexOfRange(valueStart, length, "PlayResY:")) > 0) {
                pos += 9;
                lineEnd = text.indexOfChar(pos, length, '\n');
                pos = text.skipWhitespaceForward(pos, lineEnd);
                valueEnd = text.skipWhitespaceBackward(pos, lineEnd);
                this.playResY = (float) Conversions.parseDouble(text.buffer, pos, valueEnd);
            }
        }

        // A header without these keys leaves any earlier value in place, and only a value at or
        // below zero is replaced.
        if (this.playResX <= 0.0F) {
            this.playResX = 384.0F;
        }

        if (this.playResY <= 0.0F) {
            this.playResY = 288.0F;
        }

        int stylePos;
        // The styles search starts at the PlayResY value when one was found, and at 0 otherwise.
        // The +7 skips "Format:".
        if ((stylePos = text.indexOfRange(MathUtil.max(0, pos), length, "[V4+ Styles]")) > 0 && (stylePos = text.indexOfRange(stylePos, length, "Format:")) > 0) {
            stylePos += 7;
            int styleFormatEnd = text.indexOfChar(stylePos, length, '\n');
            IntPairList fields = new IntPairList(32);
            IntPairList values = new IntPairList(fields.firsts.length);
            int linePos = styleFormatEnd;

            // Each Style: line starts a new style. Its comma values pair with the Format names by
            // position.
            while ((linePos = text.indexOfRange(linePos, length, "Style:")) >= 0) {
                linePos += 6;
                int lineEnd = text.indexOfChar(linePos, length, '\n');
                SubtitleStyle style;
                (style = new SubtitleStyle()).copyFrom((SubtitleStyle) null);
                fields.size = 0;
                TextBuffer.splitCommas(text.buffer, stylePos, styleFormatEnd, fields.firsts.length, fields);
                values.size = 0;
                TextBuffer.splitCommas(text.buffer, linePos, lineEnd, values.firsts.length, values);
                int index = fields.size;
                // Key and value are trimmed in place before matching, and keys not listed below
                // are ignored.
                while (--index >= 0) {
                    fields.firsts[index] = text.skipWhitespaceForward(fields.firsts[index], fields.seconds[index]);
                    fields.seconds[index] = text.skipWhitespaceBackward(fields.firsts[index], fields.seconds[index]);
                    values.firsts[index] = text.skipWhitespaceForward(values.firsts[index], values.seconds[index]);
                    values.seconds[index] = text.skipWhitespaceBackward(values.firsts[index], values.seconds[index]);
                    int keyStart = fields.firsts[index];
                    int keyEnd = fields.seconds[index];
                    int valueStart = values.firsts[index];
                    int valueEnd = values.seconds[index];
                    char[] buffer = text.buffer;
                    if (text.matchesRegion(keyStart, keyEnd, "Name")) {
                        style.name = text.substringRange(valueStart, valueEnd - valueStart);
                    } else if (text.matchesRegion(keyStart, keyEnd, "Fontname")) {
                        style.fontName = text.substringRange(valueStart, valueEnd - valueStart);
                    } else if (text.matchesRegion(keyStart, keyEnd, "Fontsize")) {
                        // Point size becomes pixels at 96 per 72 with integer division, so 20
                        // gives 1920 / 72 = 26.
                        style.fontSize = Conversions.parseInt(buffer, valueStart, valueEnd) * 96 / 72;
                    } else if (text.matchesRegion(keyStart, keyEnd, "PrimaryColour")) {
                        style.primaryColor = SubtitleStyle.parseColor(text, valueStart, valueEnd, style.primaryColor);
                    } else if (text.matchesRegion(keyStart, keyEnd, "SecondaryColour")) {
                        style.secondaryColor = SubtitleStyle.parseColor(text, valueStart, valueEnd, style.secondaryColor);
                    } else if (text.matchesRegion(keyStart, keyEnd, "OutlineColour")) {
                        style.outlineColor = SubtitleStyle.parseColor(text, valueStart, valueEnd, style.outlineColor);
                    } else if (text.matchesRegion(keyStart, keyEnd, "BackColour")) {
                        style.backColor = SubtitleStyle.parseColor(text, valueStart, valueEnd, style.backColor);
                    } else if (text.matchesRegion(keyStart, keyEnd, "Bold")) {
                        // Any first character other than '0' turns the flag on, so both 1 and -1
                        // set it.
                        style.bold = buffer[valueStart] != '0';
                    } else if (text.matchesRegion(keyStart, keyEnd, "Italic")) {
                        style.italic = buffer[valueStart] != '0';
                    } else if (text.matchesRegion(keyStart, keyEnd, "Underline")) {
                        style.underline = buffer[valueStart] != '0';
                    } else if (text.matchesRegion(keyStart, keyEnd, "StrikeOut")) {
                        style.strikeOut = buffer[valueStart] != '0';
                    } else if (text.matchesRegion(keyStart, keyEnd, "ScaleX")) {
                        // ScaleX and ScaleY are percentages, so 100 becomes 1.0.
                        style.scaleX = (float) (Conversions.parseDouble(buffer, valueStart, valueEnd) / 100.0D);
                    } else if (text.matchesRegion(keyStart, keyEnd, "ScaleY")) {
                        style.scaleY = (float) (Conversions.parseDouble(buffer, valueStart, valueEnd) / 100.0D);
                    } else if (text.matchesRegion(keyStart, keyEnd, "Spacing")) {
                        style.spacing = (float) Conversions.parseDouble(buffer, valueStart, valueEnd);
                    } else if (text.matchesRegion(keyStart, keyEnd, "Angle")) {
                        // Angle is stored negated, so 30 becomes -30.
                        style.rotationZ = 0.0F - (float) Conversions.parseDouble(buffer, valueStart, valueEnd);
                    } else if (text.matchesRegion(keyStart, keyEnd, "BorderStyle")) {
                        style.borderStyle = (byte) ((int) Conversions.parseLong(buffer, valueStart, valueEnd, 10));
                    } else if (text.matchesRegion(keyStart, keyEnd, "Outline")) {
                        style.outline = (float) Conversions.parseDouble(buffer, valueStart, valueEnd);
                    } else if (text.matchesRegion(keyStart, keyEnd, "Shadow")) {
                        style.shadow = (float) Conversions.parseDouble(buffer, valueStart, valueEnd);
                    } else if (text.matchesRegion(keyStart, keyEnd, "Alignment")) {
                        style.alignment = (byte) ((int) Conversions.parseLong(buffer, valueStart, valueEnd, 10));
                    } else if (text.matchesRegion(keyStart, keyEnd, "MarginL")) {
                        style.marginLeft = Conversions.parseInt(buffer, valueStart, valueEnd);
                    } else if (text.matchesRegion(keyStart, keyEnd, "MarginR")) {
                        style.marginRight = Conversions.parseInt(buffer, valueStart, valueEnd);
                    } else if (text.matchesRegion(keyStart, keyEnd, "MarginV")) {
                        style.marginVertical = Conversions.parseInt(buffer, valueStart, valueEnd);
                    }
                }

                // Filed in styles under its Name value.
                this.styles.patch(style.name, style);
            }
        }

        int eventPos;
        // [Events] is searched from where the style search stopped, or from 0, and Format: is
        // searched after it. A negative result means there is no column layout, which throws.
        if ((eventPos = text.indexOfRange(text.indexOfRange(MathUtil.max(0, stylePos), length, "[Events]"), length, "Format:")) < 0) {
            throw new IllegalArgumentException();
        }

        eventPos += 7;
        int eventFormatEnd = text.indexOfChar(eventPos, length, '\n');
        EventFormat format = this.eventFormat;
        // Splits up to 1024 columns from the Format line.
        IntPairList columns = new IntPairList(1024);
        TextBuffer.splitCommas(text.buffer, eventPos, eventFormatEnd, columns.firsts.length, columns);
        int column = columns.size;

        // Record the column index of each known event field
        while (--column >= 0) {
            int start = columns.firsts[column];
            int end = columns.seconds[column];
            if (text.matchesTrimmedAt(start, end, "Layer")) {
                format.layerIndex = column;
            } else if (text.matchesTrimmedAt(start, end, "Start")) {
                format.startIndex = column;
            } else if (text.matchesTrimmedAt(start, end, "End")) {
                format.endIndex = column;
            } else if (text.matchesTrimmedAt(start, end, "Style")) {
                format.styleIndex = column;
            } else if (text.matchesTrimmedAt(start, end, "Name")) {
                format.nameIndex = column;
            } else if (text.matchesTrimmedAt(start, end, "MarginL")) {
                format.marginLIndex = column;
            } else if (text.matchesTrimmedAt(start, end, "MarginR")) {
                format.marginRIndex = column;
            } else if (text.matchesTrimmedAt(start, end, "MarginV")) {
                format.marginVIndex = column;
            } else if (text.matchesTrimmedAt(start, end, "Effect")) {
                format.effectIndex = column;
            } else if (text.matchesTrimmedAt(start, end, "Text")) {
                format.textIndex = column;
            }
        }
    }

    protected abstract void prepareText(long time, TextBuffer text);

    protected abstract int render(FontResolver renderState, RenderedTextBlock layer, EventFormat format, IntPairList spans, Graph styles, int width, int height, float scaleX, float scaleY, TextBuffer text, int textStart, int textEnd, String fontName, int alignment, int marginV);

    /**
     * Works in two phases: first it builds layers for all the text prepareText yields for now,
     * then it draws or expires every layer on every line. A 1920-wide target over a PlayResX of
     * 384 gives a scaleX of 5.0.
     */
    public final void draw(Painter canvas, long time, int width, int height, int offsetX, int offsetY, int extraX, int extraY) {
        if (time < this.startTime) {
            return;
        }

        long now = time + this.timeOffset;
        float scaleX = (float) width / this.playResX;
        float scaleY = (float) height / this.playResY;
        int lastLine = this.activeLines.size - 1;
        while (true) {

            // The buffer is cleared before each call, and an empty result is the only exit from
            // this loop, so a subclass must eventually append nothing.
            this.textBuffer.setLength(0);
            this.prepareText(now, this.textBuffer);
            if (this.textBuffer.isEmpty()) {
                break;
            }

            RenderedTextBlock layer;
            // Reuse a cached buffer of matching size, releasing mismatched ones
            while (true) {
                Pair p;
                // With the pool empty, a new bitmap and painter are created. A pooled pair of the
                // same size is cleared and reused. A pair of another size is reset and released,
                // and the next one is tried.
                if ((p = (Pair) this.freeRuns.pollLast()) == null) {
                    BitmapFactory buffer;
                    Painter created;
                    (created = (buffer = BitmapFactory.create(width, height, 256, false)).getFormat()).setHint(17);
                    created.setHint(1);
                    layer = new RenderedTextBlock(buffer, created);
                    break;
                }

                if (((BitmapFactory) p.first).width() == width && ((BitmapFactory) p.first).height() == height) {
                    ((Painter) p.second).clearRect(0, 0, 0, width, height);
                    layer = new RenderedTextBlock((BitmapFactory) p.first, (Painter) p.second);
                    break;
                }

                ((Painter) p.second).reset();
                ((BitmapFactory) p.first).release();
            }

            RenderedTextBlock created = layer;
            // The line index returned by render goes through MathUtil.min with the last line
            // index before it is used as an activeLines index.
            int lineIndex = MathUtil.min(this.render(this.renderState, created, this.eventFormat, this.spanBuffer, this.styles, width, height, scaleX, scaleY, this.textBuffer, 0, this.textBuffer.length, this.fontName, this.alignment, this.marginV), lastLine);
            NodeCursor line;
            ChainNode node;
            (node = new ChainNode(line = (NodeCursor) this.activeLines.get(lineIndex), (byte) 0)).value = created;
            node.prev = line.tail;
            if (line.head == null) {
                line.head = node;
            } else if (line.tail != null) {
                line.tail.next = node;
            }

            line.tail = node;
            ++line.count;
        }

        int lineCount = this.activeLines.size;

        // Each line is walked from its head, and a layer whose time range covers now is drawn at
        // the given offset before the cursor moves on.
        for (int i = 0; i < lineCount; ++i) {
            NodeCursor line;
            (line = (NodeCursor) this.activeLines.values[i]).reset();

            while (!line.atEnd()) {
                RenderedTextBlock layer = (RenderedTextBlock) line.current.value;
                ChainNode node;
                if (MathUtil.inRange(now, layer.startTime, layer.endTime)) {
                    ImageScaler.render(layer.bitmap, offsetX, canvas, offsetY, width, height, extraX, extraY);
                    line.advance();
                } else {
                    // Unlink the expired layer from the line
                    if ((node = line.current) != null) {
                        --line.count;
                        // Unlinking leaves current on the following node, or null at the tail, so
                        // advance is not called here. A middle node is bridged over and a tail
                        // node moves the tail back to prev. Removing the head moves head forward
                        // and clears tail when nothing is left.
                        if (node.prev != null) {
                            ChainNode next = node.next;
                            node.prev.next = next;
                            if (next == null) {
                                line.tail = node.prev;
                                node.value = null;
                                node.prev = null;
                                node.next = null;
                                line.current = null;
                            } else {
                                next.prev = node.prev;
                                node.value = null;
                                node.prev = null;
                                node.next = null;
                                line.current = next;
                            }
                        } else {
                            line.head = node.next;
                            if (line.head == null) {
                                line.tail = null;
                            } else {
                                line.head.prev = null;
                            }

                            node.next = null;
                            node.value = null;
                            line.current = line.head;
                        }
                    }

                    if (this.freeRuns.size < this.freeRuns.elements.length) {
                        this.freeRuns.add(new Pair(layer.bitmap, layer.graphics));
                    } else {
                        layer.release();
                    }
                }
            }
        }

    }
}
