package lib;

/**
 * TextLabel.
 *
 * (ru) Текстовый лейбл с выравниванием; ширина резервируется по образцу текста.
 *
 * (en) Text label with alignment; width is reserved using a sample text.
 */
public class TextLabel extends Action implements Label {

    private int textWidth = -1, textHeight = -1;
    /**
     * The low nibble is horizontal (2 centre, 3 right) and the high nibble is vertical (0x20
     * centre, 0x30 bottom). Any other value keeps 0. 17 is 0x11, so neither switch moves the text.
     */
    int alignment = 17;
    /**
     * The sample reserves a minimum width even for empty text.
     */
    private String sampleText = "8";
    private String text;

    /**
     * (ru) Установить образец текста.
     * (en) Set sample text.
     */
    public final TextLabel withSampleText(String sampleText) {
        this.sampleText = sampleText;
        return this;
    }

    /**
     * (ru) Лейбл с более коротким текстом получает более длинный текст как образец.
     * (en) The label with the shorter text gets the longer text as its sample text.
     */
    public final TextLabel widenSampleText(TextLabel other) {
        // Compares encoded byte lengths in the platform default charset, not character counts.
        if (getText().getBytes().length > other.getText().getBytes().length) {
            other.sampleText = getText();
        } else {
            this.sampleText = other.getText();
        }
        return this;
    }

    public TextLabel() {
        setName("TextLabel");
    }

    public TextLabel withAlignment(int alignment) {
        this.alignment = alignment;
        return this;
    }

    /**
     * (ru) Установить текст и перерисовать или перелейаутить.
     * (en) Set text and repaint or relayout.
     */
    @Override
    public void setValue(String value) {
        setText(value, true, true);
    }

    public TextLabel setText(String s, boolean changeWidth, boolean byWidth) {
        // changeWidth only requests a redraw. Otherwise byWidth chooses relayout over
        // requestLayout(false).
        text = s;
        if (changeWidth) {
            requestRedraw(this);
        } else if (byWidth) {
            relayout(this, null);
        } else {
            requestLayout(false);
        }
        return this;
    }

    public final void setTextIfChanged(String v, boolean b) {
        // Null-safe equality, so an unchanged value triggers no layout.
        if (CharScanner.equalsNullSafe(v, text)) return;
        setText(v, false, b);
    }

    /**
     * (ru) Прочитать текст
     * (en) Read text
     */
    @Override
    public String getText() {
        return text;
    }

    /**
     * (ru) Проверить, что текст пустой
     * (en) Checks text is empty
     */
    public boolean isEmpty() {
        return CharScanner.isNullOrEmpty(getText());
    }

    /**
     * (ru) Установить символ по индексу.
     * (en) Sets a character by index.
     */
    public final TextLabel setCharAt(char ch, int index) {
        // text must be non-null and index within it, or this throws.
        char[] cs;
        (cs = text.toCharArray())[index] = ch;
        return setText(new String(cs), false, true);
    }

    public Label appendText(String text) {
        // String.valueOf on a null String yields "null", so appending null to empty text stores
        // "null".
        if (getText() == null) {
            return setText((text == null)
                           ? String.valueOf(text)
                           : text, true, true);
        }
        // StringBuilder also appends a null argument as "null".
        return setText(new StringBuilder(String.valueOf(getText())).append(text).toString(), true, true);
    }

    public Label appendChar(char i) {
        return appendText(String.valueOf(i));
    }

    private void drawText(Painter ctx, int left, int top) {
        ctx.drawText(getText(), left, top);
    }

    protected int getExtraWidth() {
        return 0;
    }

    /**
     * (ru) Отрисовка текста
     * (en) Text painting
     */
    @Override
    public void paintContent(Painter ctx) {
        if (isEmpty()) return;
        // Pixels indentations from [0, 0]
        int left = 0, top = 0;
        ctx.setFont(style.getFont());
        // With unmeasured or default alignment the offsets stay 0, which is the top-left position.
        switch (alignment & 0xf) {
            case 2: {
                    left = (layoutBounds.width - ctx.measureText(getText())) / 2;
                    break;
                }
            case 3: {
                    left = layoutBounds.width - ctx.measureText(getText());
                    break;
                }
            default:
                break;
        }
        switch (alignment & 0xf0) {
            case 32: {
                    top = (layoutBounds.height - ctx.getHeight3()) / 2;
                    break;
                }
            case 48: {
                    top = layoutBounds.height - ctx.getHeight3();
                    break;
                }
            default:
                break;
        }
        // (ru) если текст не помещается, рисуем между сохранением и восстановлением состояния
        // (en) if the text does not fit, draw between saving and restoring the painter state
        int availableWidth;
        // textWidth and textHeight start at -1 until measured, so the first paint draws directly.
        if ((availableWidth = (layoutBounds.width - getExtraWidth())) >= textWidth
                && layoutBounds.height >= this.textHeight) {
            drawText(ctx, left, top);
            return;
        }
        // The clip is undone by restoring the saved state, so it does not carry into later
        // painting.
        CanvasState initialState = ctx.getState();
        ctx.moveTo(availableWidth, layoutBounds.height);
        drawText(ctx, left, top);
        ctx.restoreState(initialState);
    }

    /**
     * (ru) Вычисление ширины.
     * (en) Width calculation.
     */
    @Override
    public int measureWidth(Renderer ctx, int w, int h, int padding, int scaledUnits) {
        ctx.useFont(style.getFont());
        // The result is never narrower than the sample text.
        int mw = ctx.measureText(this.sampleText);
        if (isEmpty()) return mw;
        // textWidth is only updated for non-empty text. An emptied label keeps the old width for
        // the fit test in paint.
        this.textWidth = ctx.measureText(getText());
        return MathUtil.max(this.textWidth, mw);
    }

    /**
     * (ru) Вычисление высоты
     * (en) Height calculation
     */
    @Override
    public int measureHeight(Renderer ctx, int w, int h, int padding, int scaledUnits) {
        ctx.useFont(style.getFont());
        this.textHeight = ctx.getHeight3();
        return this.textHeight;
    }

    @Override
    public final TextLabel setText(String s) {
        return setText(s, true, true);
    }

    @Override
    public TextLabel setText(String s, boolean b) {
        return setText(s, false, b);
    }
}
