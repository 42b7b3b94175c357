/*
 * Places a container's children one after another in a single row or column, chosen by the mode
 * byte. Modes below 16 are rows: 1 plain, 2 stretched to the row height, 3 equal cells, 4 centered
 * and 5 right to left. Modes 16 and above are columns: 16 plain, 17 full width, 19 stretched to
 * the column width, and 22, which picks 17 or 16 from the byte passed to layout. layout gives each
 * child the space still free, moves past it, and sets the content bounds to the summed length by
 * the largest cross extent. It records the children with that extent in items. handleKey uses
 * those items to re-lay out one child and returns false when the content size would change, so it
 * relies on an earlier layout call.
 */
package lib;

/**
 * Lays out the children of a container in a single row or a single column, depending on the mode
 * the layout was created with.
 */
public final class FlowLayout extends FocusHandler {
    /**
     * Fixed at construction. Modes other than 1 to 5, 16, 17, 19 and 22 make layout throw and make
     * handleKey return false.
     */
    private final byte mode;
    // Children with the largest extent across the flow direction
    private final ObjectList items = new ObjectList();

    /**
     * Create FlowLayout with given mode
     */
    public FlowLayout(byte mode) {
        this.mode = mode;
    }

    @Override
    public final void onAttach(Widget child) {
        items.clearNulls();
    }

    @Override
    public final void onDetach() {
        items.clearNulls();
    }

    @Override
    public final boolean navigate(FocusContainer container, Chainable siblings, int direction, boolean wrapX, boolean wrapY, ToggleWidget currentlyFocused) {
        // Returning false leaves directions 1 and 2 unhandled in a row, and 3, 4 and 9 unhandled
        // in a column. These are the directions GridLayout uses to change row and column
        // respectively.
        if(mode < 16) {
            switch(direction) {
                case 1:
                case 2:
                    return false;
            }
        }
        else {
            switch(direction) {
                case 3:
                case 4:
                case 9:
                    return false;
            }
        }
        // Every other direction falls through to FocusHandler's navigation.
        return super.navigate(container, siblings, direction, wrapX, wrapY, currentlyFocused);
    }

    @Override
    public final void layout(Renderer renderer, IntRect contentBounds, ArrayVector childSet, byte self) {
        byte mode = this.mode;
        int x = 0;
        int y = 0;
        int w = contentBounds.width, h = contentBounds.height;
        // The incoming size is kept in w and h as the space to fill. The bounds are zeroed so each
        // case can build them up from its children.
        contentBounds.setWidth(0).setHeight(0);

        items.clearNulls();

        // Mode 22 picks the full-width column or the plain column by alignment
        if(mode == 22)
            mode = self == 3 ? (byte) 17 : (byte) 16;

        switch(mode) {
            case 1:
            case 2:
            case 4:
                // Row, left to right
                for(int i = 0, len = childSet.size(); i < len; i++) {
                    Widget child = (Widget)childSet.get(i);

                    // Each child may use only the width still free to its right (w - x), so later
                    // children get less room. x then moves to this child's right edge.
                    WidgetUtils.layoutIfChanged(child, renderer, x, 0, w - x, (byte) 1, h, (byte) 1);

                    // The first child sets the reference height. A taller child becomes the new
                    // reference and raises the content height, while an equally tall one joins
                    // items.
                    if(items.isEmpty()) {
                        items.add(child);
                        contentBounds.setHeight(child.bounds.height);
                    }
                    else if(child.bounds.height > ((Widget)items.get(0)).bounds.height) {
                        items.clearNulls().add(child);
                        contentBounds.setHeight(child.bounds.height);
                    }
                    else if(child.bounds.height == ((Widget)items.get(0)).bounds.height) {
                        items.add(child);
                    }

                    x = child.bounds.x + child.bounds.width;
                }
                // Content width is the right edge of the last child, and stays 0 with no children.
                contentBounds.setWidth(x);
                switch(mode) {
                    case 2:
                        // Stretch every child to the row height
                        for(int i = 0, len = childSet.size(); i < len; i++) {
                            Widget child = (Widget)childSet.get(i);

                            // This runs only after the whole row is measured, because the row
                            // height is known only once every child has been laid out.
                            WidgetUtils.layoutAt(child, renderer, child.bounds.x, child.bounds.getY(), child.bounds.width, contentBounds.height, true);
                        }
                        return;
                    case 4:
                        // Center the row horizontally
                        int xOff;
                        // The row shifts only when more than 2 units are free. For example, w 100
                        // and content width 60 leave 40 free, which gives every child an offset of
                        // 20; negative or tiny free space leaves the row in place.
                        if((xOff = w - contentBounds.width) > 2) {
                            xOff /= 2;
                            for(int i = 0, len = childSet.size(); i < len; i++) {
                                Widget child = (Widget)childSet.get(i);

                                child.setPosition(child.bounds.x + xOff, child.bounds.getY(), true);
                            }
                        }
                }
                return;
            case 3:
                // Row of equally wide cells
                int cellWidth = childSet.size() == 0 ? 0 : w / childSet.size();
                for(int i = 0, len = childSet.size(); i < len; i++) {
                    Widget child = (Widget)childSet.get(i);

                    // Width goes in with mode 3, the mode BoxLayout uses for exact sizes, while
                    // the height uses mode 1 with all of h.
                    WidgetUtils.layoutIfChanged(child, renderer, x, 0, cellWidth, (byte) 3, h, (byte) 1);

                    if(items.isEmpty()) {
                        items.add(child);
                        contentBounds.setHeight(child.bounds.height);
                    }
                    else if(child.bounds.height > ((Widget)items.get(0)).bounds.height) {
                        items.clearNulls().add(child);
                        contentBounds.setHeight(child.bounds.height);
                    }
                    else if(child.bounds.height == ((Widget)items.get(0)).bounds.height) {
                        items.add(child);
                    }

                    x = child.bounds.x + child.bounds.width;
                }
                contentBounds.setWidth(x);
                return;
            case 5:
                // Row, right to left from the right edge
                for(int n = childSet.size(); --n >= 0; ) {
                    Widget child = (Widget)childSet.get(n);

                    WidgetUtils.layoutIfChanged(child, renderer, 0, 0, w - x, (byte) 1, h, (byte) 1);

                    if(items.isEmpty()) {
                        items.add(child);
                        contentBounds.setHeight(child.bounds.height);
                    }
                    else if(child.bounds.height > ((Widget)items.get(0)).bounds.height) {
                        items.clearNulls().add(child);
                        contentBounds.setHeight(child.bounds.height);
                    }
                    else if(child.bounds.height == ((Widget)items.get(0)).bounds.height) {
                        items.add(child);
                    }

                    x += child.bounds.width;

                    child.setPosition(w - x, 0, true);
                }
                contentBounds.setWidth(x);
                return;
            case 16:
            case 19:
                // Column, top to bottom
                for(int i = 0, len = childSet.size(); i < len; i++) {
                    Widget child = (Widget)childSet.get(i);

                    // Each child gets the full width and the height below the previous child; y
                    // then moves to its bottom edge.
                    WidgetUtils.layoutIfChanged(child, renderer, 0, y, w, (byte) 1, h - y, (byte) 1);

                    // This mirrors the row case on width: the widest child sets the content width
                    // and items keeps every child that wide.
                    if(items.isEmpty()) {
                        items.add(child);
                        contentBounds.setWidth(child.bounds.width);
                    }
                    else if(child.bounds.width > ((Widget)items.get(0)).bounds.width) {
                        items.clearNulls().add(child);
                        contentBounds.setWidth(child.bounds.width);
                    }
                    else if(child.bounds.width == ((Widget)items.get(0)).bounds.width) {
                        items.add(child);
                    }

                    y = child.bounds.getY() + child.bounds.height;
                }
                contentBounds.setHeight(y);

                // This runs after the pass so every child gets the final column width.
                if(mode == 19) {
                    // Stretch every child to the column width
                    for(int i = 0, len = childSet.size(); i < len; i++) {
                        Widget child = (Widget)childSet.get(i);

                        WidgetUtils.layoutAt(child, renderer, child.bounds.x, child.bounds.getY(), contentBounds.width, child.bounds.height, true);
                    }
                }
                break;
            case 17:
                // Column whose children take the full width
                for(int i = 0, len = childSet.size(); i < len; i++) {
                    Widget child = (Widget)childSet.get(i);

                    // Mode 3 with w gives each child the whole width. items is not filled here,
                    // and the content width is w rather than the widest child.
                    WidgetUtils.layoutIfChanged(child, renderer, 0, y, w, (byte) 3, h - y, (byte) 1);
                    y = child.bounds.getY() + child.bounds.height;
                }
                contentBounds.setHeight(y).setWidth(w);
                return;
            default:
                // Any other mode, for example 0 or 6, is rejected with the mode value as the
                // message.
                throw new IllegalArgumentException(String.valueOf(mode));
        }
    }

    /**
     * Re-lays out sendChild alone and returns true only when the content bounds from the last
     * layout still hold. It returns false at once if no layout has filled items.
     */
    @Override
    public final boolean handleKey(Renderer renderer, int key, int w, int h, Widget sendChild) {
        if(items.isEmpty())
            return false;
        int iw = sendChild.bounds.width, ih = sendChild.bounds.height;

        switch(mode) {
            case 1:
            case 2:
            case 4:
            case 5:
                // Layout as usual
                WidgetUtils.layoutIfChanged(sendChild, renderer, sendChild.bounds.x, sendChild.bounds.getY(), w, (byte) 1, h, (byte) 1);
                // In a row, any width change moves every later child, so it cannot be absorbed.
                if(sendChild.bounds.width != iw)
                    return false;
                if(sendChild.bounds.height == ih)
                    return true;
                // A child that grows past the reference height would raise the row. When sendChild
                // is itself items.get(0), the reference read is its own new height, so the
                // equality branch catches the tallest child growing.
                if(sendChild.bounds.height > ih) {
                    if(sendChild.bounds.height > ((Widget)items.get(0)).bounds.height)
                        return false;
                    if(sendChild.bounds.height == ((Widget)items.get(0)).bounds.height) {
                        if(items.get(0) == sendChild)
                            return false;
                        items.add(sendChild);
                    }
                }
                else if(items.contains(sendChild)) {
                    // A shrinking child matters only if it was among the tallest. As the sole
                    // tallest child, it would make the row shorter; otherwise it simply leaves
                    // items.
                    if(items.size() == 1)
                        return false;
                    items.removeElement(sendChild);
                }

                // Mode 2 puts the child back at its previous stretched height ih.
                if(mode == 2)
                    WidgetUtils.layoutAt(sendChild, renderer, sendChild.bounds.x, sendChild.bounds.getY(), sendChild.bounds.width, ih, true);
                return true;
            case 3:
                WidgetUtils.layoutIfChanged(sendChild, renderer, sendChild.bounds.x, sendChild.bounds.getY(), w, (byte) 1, h, (byte) 1);
                // An equal-cell child fits if its height is unchanged and it needs no more than
                // its cell; it is then laid out again at the cell width. A 33 cell whose child now
                // needs 30 stays 33, while a need of 40 returns false.
                if(sendChild.bounds.height == ih && sendChild.bounds.width <= iw) {
                    WidgetUtils.layoutAt(sendChild, renderer, sendChild.bounds.x, sendChild.bounds.getY(), iw, ih, true);
                    return true;
                }
                return false;
            case 16:
            case 19:
            // Mode 22 fills items only when laid out as the plain column, so it is handled as 16.
            case 22:
                WidgetUtils.layoutIfChanged(sendChild, renderer, sendChild.bounds.x, sendChild.bounds.getY(), w,
	                    (byte) 1,
	                    h, (byte) 1);
                // In a column, a height change moves every later child; the width checks mirror
                // the row case's height checks.
                if(sendChild.bounds.height != ih)
	                return false;
	            if(sendChild.bounds.width == iw)
	                return true;
                if(sendChild.bounds.width > iw) {
                    if(sendChild.bounds.width > ((Widget)items.get(0)).bounds.width)
                        return false;
                    if(sendChild.bounds.width == ((Widget)items.get(0)).bounds.width) {
                        if(items.get(0) == sendChild)
                            return false;
                        items.add(sendChild);
                    }
                }
                else if(items.contains(sendChild)) {
                    if(items.size() == 1)
                        return false;
                    items.removeElement(sendChild);
                }

                // Mode 19 restores the stretched column width iw.
                if(mode == 19)
                    WidgetUtils.layoutAt(sendChild, renderer, sendChild.bounds.x, sendChild.bounds.getY(), iw, sendChild.bounds.height, true);
                return true;
            case 17:
                // A full-width child must already span w. It is laid out again at that exact width
                // and fits only if its height stays the same.
                if(iw != w)
	                return false;
	            WidgetUtils.layoutIfChanged(sendChild, renderer, sendChild.bounds.x, sendChild.bounds.getY(), w,
	                (byte) 3,
	                h, (byte) 1);
                if(sendChild.bounds.height != ih)
	                return false;
	            return true;
        }
        return false;
    }
}
