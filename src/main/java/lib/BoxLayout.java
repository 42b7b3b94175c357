package lib;

/**
 * Lays out every child of a container over the whole content area. A child's outer width and
 * height give its size: positive values are exact sizes, other negative values a percentage of
 * the available space, and 0 or -1 the available space itself. The content is sized to the
 * largest child.
 */
public final class BoxLayout extends FocusHandler {
    @Override
    public final void layout(Renderer renderer, IntRect contentBounds, ArrayVector childSet, byte alignment) {
        int w = contentBounds.width, h = contentBounds.height;
        int totalW = 0, totalH = 0;

        for(int i = 0, len = childSet.size(); i < len; i++) {
            Widget child = (Widget)childSet.get(i);

            int x, y;
            int xMode;
            // A positive outer width is an exact size laid out with mode 3. Zero or -1 takes w
            // with mode 1. Any other negative is a percentage, so -50 gives applyPercent(w, 50).
            if((x = getOuterX(child)) > 0)
                xMode = 3;
            else if(x == 0 || x == -1) {
                x = w;
                xMode = 1;
            }
            else {
                x = LibUtils.applyPercent(w, 0 - x);
                xMode = 3;
            }
            // The outer height follows the same three rules against h. Children keep their current
            // position, and only their size is set.
            if((y = getOuterY(child)) > 0) {
                WidgetUtils.layoutIfChanged(child, renderer, child.bounds.x, child.bounds.getY(), x, (byte) xMode, y, (byte) 3);
            }
            else if(y == 0 || y == -1) {
                WidgetUtils.layoutIfChanged(child,renderer, child.bounds.x, child.bounds.getY(), x, (byte) xMode, h, (byte) 1);
            }
            else {
                y = LibUtils.applyPercent(h, 0 - y);
                WidgetUtils.layoutIfChanged(child, renderer, child.bounds.x, child.bounds.getY(), x, (byte) xMode, y, (byte) 3);
            }
            totalW = MathUtil.max(totalW, child.bounds.width);
            totalH = MathUtil.max(totalH, child.bounds.height);
        }
        contentBounds.setSize(totalW, totalH);
    }

    @Override
    public final boolean handleKey(Renderer renderer, int key, int w, int h, Widget sendChild) {
        // Never accepts a child's own change.
        return false;
    }
}
