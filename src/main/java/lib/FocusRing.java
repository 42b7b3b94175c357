package lib;

/**
 * FocusRing.
 * (ru) Виджет, рисующий кольцо в заданной точке.
 * (en) Widget drawing a ring at a given point.
 */
public class FocusRing extends ImageViewer {

    private final IntPoint size = new IntPoint(0, 0);
    private final int borderWidth = 4;

    private FocusRing(byte f) {
    }

    public FocusRing() {
        this((byte) 0);
    }

    @Override
    public final Style createStyle() {
        return super.createStyle().setColors(0x123456, 0x123456, 0xff000000,
                                             0xffffffff,
                                             0x123456, 0x123456);
    }

    /**
     * (ru) Обновить область вокруг кольца: перелейаут или отсечение перерисовки.
     * (en) Update the area around the ring: relayout or clipped repaint.
     */
    void updateFocus(boolean layout) {
        // (ru) смещение
        // (en) offset
        int halfW = borderWidth + 1 + 2;
        // halfW is 4 + 1 + 2 = 7, so a 14 x 14 box around the ring point covers the radius-5 outer
        // circle with a 2-pixel margin.
        int minSO = halfW << 1;
        IntRect i = new IntRect(
                bounds.x + size.getX()
                + style.offsetLeft - halfW,
                bounds.getY() + size.getY()
                + style.offsetTop - halfW,
                minSO,
                minSO);
        if (layout) {
            relayout(this, i);
        } else {
            WidgetUtils.setBounds(this, i);
        }
    }

    public final void setSize(int x, int y, boolean redraw, boolean layout) {
        // The old area is repainted before moving and the new one after, so no ring is left
        // behind.
        if (redraw) updateFocus(false);
        size.set(x, y);
        if (layout) updateFocus(true);
    }

    @Override
    public final void paintContent(Painter ctx) {
        super.paintContent(ctx);
        // (ru) рисуем кольцо фокуса
        // (en) paint focus ring
        ctx.setColor(style.colorSelected);
        ctx.drawCircle(size.x, size.getY(), borderWidth + 1);
        ctx.setColor(style.colorSelectedBackground);
        ctx.drawCircle(size.x, size.getY(), borderWidth);
    }

    @Override
    public final void onPress(final int requiredWidth, final int newSize, final int available) {
        // Clips the old ring area, moves the point, then relays out around the new one.
        updateFocus(false);
        size.set(newSize, available);
        super.onPress(requiredWidth, newSize, available);
        updateFocus(true);
    }
}
