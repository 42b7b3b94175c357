/*
 * Keeps children in a table of rows, each row holding columnCount slots and optionally capped at
 * maxRows; addChild, setChild and insertRow fill it. layout sizes the columns first: it measures
 * each child against the width left after earlier columns, then widens every child in a column to
 * the widest one. It then gives each row the height of its tallest child and places the row's
 * children at that row's y. The widest and tallest children per column and row are stored in
 * columnGroups and rowGroups. handleKey consults those groups to re-lay out one child and returns
 * false when a column width or row height would change. findChild hit-tests a point row by row,
 * and navigate moves focus to the nearest ToggleWidget in a direction, retrying once in a
 * perpendicular one.
 */
package lib;

/**
 * Arranges the children of a container in a grid of columns and rows. Each column is as wide as
 * its widest child and each row as tall as its tallest child.
 */
public final class GridLayout extends FocusHandler {
    /**
     * Holds one Chainable per row with columnCount slots each; a null slot is empty.
     */
    private final ArrayVector rows;
    // Children with the largest width per column and the largest height per row, filled by layout
    private final ObjectMap columnGroups, rowGroups;
    public final int columnCount;
    /**
     * Set to -1 by the default constructor. When positive, getRowCount reports it and row indexes
     * at or above it are rejected.
     */
    private final int maxRows;

    /**
     * Create GridLayout with two columns and an unlimited number of rows
     */
    public GridLayout() {
        this.rows = new ArrayVector();
        this.columnCount = 2;
        this.maxRows = -1;
        this.columnGroups = new ObjectMap();
        this.rowGroups = new ObjectMap();
    }

    /**
     * Create GridLayout with given amount of columns and maximum of rows
     */
    public GridLayout(int columns, int rows) {
        this.columnGroups = new ObjectMap();
        this.rowGroups = new ObjectMap();
        this.columnCount = columns;
        this.maxRows = rows;
        this.rows = new ArrayVector(rows);
    }

    @Override
    public final ToggleWidget findChild(ArrayVector instances, int x, int y) {
        // Rows are checked from the last one up. A row's vertical span is read from any one of its
        // children, since layout gives every child of a row the same y and height.
        for(int row = getRowCount(); --row >= 0; ) {
            // Find any child in this row to test its vertical extent
            Widget child = getChild(0, row);
            if(child == null) {
                // Column 0 was already tried, so this scan stops before it. A row with no children
                // at all is skipped.
                for(int col = columnCount; --col > 0 && (child = getChild(col, row)) == null; )
                    ;
                if(child == null)
                    continue;
            }
            // Both edges count as inside, so a point on the boundary of two rows goes to the later
            // row, which is checked first.
            if(y < child.bounds.getY() || y > child.bounds.getY() + child.bounds.height)
                continue;
            for(int col = columnCount; --col >= 0; ) {
                Widget child1 = getChild(col, row);
                if(child1 != null && child1 instanceof ToggleWidget) {
                    ToggleWidget btn = (ToggleWidget)child1;
                    if(WidgetUtils.containsPoint(btn, x, y))
                        return btn;
                }
            }
            // Only the first row whose span holds y is searched. If no ToggleWidget there contains
            // the point, the result is null without trying other rows.
            break;
        }
        return null;
    }

    @Override
    public final boolean navigate(FocusContainer container, Chainable siblings, int direction, boolean nextScreen, boolean nextScreen1, ToggleWidget currentlyFocused) {
        GridLayout self = this;

        // Allows one retry in a perpendicular direction, so the loop runs at most twice.
        boolean repeat = true;

        while(true) {
            int col = -1, row = -1;
            if(self.getRowCount() == 0)
                break;
            // The focused widget's cell is found by scanning every slot. If the widget is not in
            // the grid, col and row stay -1.
            if(currentlyFocused != null) {
                search:
                for(int y = self.getRowCount(); --y >= 0; ) {
                    for(int x = self.columnCount; --x >= 0; ) {
                        if(self.getChild(x, y) != currentlyFocused)
                            continue;
                        col = x;
                        row = y;
                        break search;
                    }
                }
            }
            else {
                // Without focus, moving up starts below the last row and moving left starts right
                // of the last column, so the bottom or right cells come first. For the other
                // directions, -1 makes the search start at row or column 0.
                switch(direction) {
                    case 1:
                        col = self.columnCount - 1;
                        row = self.getRowCount();
                        break;
                    case 3:
                        col = self.columnCount;
                        row = self.getRowCount() - 1;
                        break;
                }
            }

            switch(direction) {
                case 1:
                    // Moving up tries the cell directly above first. It then tries every cell in
                    // the rows above, nearest row first and right to left within a row, and the
                    // first dispatch that returns true ends the search.
                    if(row > 0) {
                        ToggleWidget next = (ToggleWidget)self.getChild(col, row - 1);
                        if(next != null && dispatch(next, direction, nextScreen, nextScreen1))
                            return true;
                    }
                    for(int y = row; --y >= 0; ) {
                        for(int x = self.columnCount; --x >= 0; ) {
                            if(!(self.getChild(x, y) instanceof ToggleWidget))
                                continue;
                            if(dispatch((ToggleWidget)self.getChild(x, y), direction, nextScreen, nextScreen1))
                                return true;
                        }
                    }
                    // If nothing above accepts focus, the search starts over once as a move left
                    // from the same cell. For example, focus in the top row moving up falls back
                    // to the cells on its left.
                    if(repeat) {
                        direction = 3;
                        repeat = false;
                        continue;
                    }
                    break;
                case 2:
                    // Moving down mirrors moving up: it scans the rows below left to right and
                    // falls back once to a move right.
                    if(row >= 0 && row < self.getRowCount() - 1) {
                        ToggleWidget next = (ToggleWidget)self.getChild(col, row + 1);
                        if(next != null && dispatch(next, direction, nextScreen, nextScreen1))
                            return true;
                    }
                    for(int y = row; ++y < self.getRowCount(); ) {
                        for(int x = 0, mx = self.columnCount; x < mx; x++) {
                            if(!(self.getChild(x, y) instanceof ToggleWidget))
                                continue;
                            if(dispatch((ToggleWidget)self.getChild(x, y), direction, nextScreen, nextScreen1))
                                return true;
                        }
                    }
                    if(repeat) {
                        direction = 4;
                        repeat = false;
                        continue;
                    }
                    break;
                case 3:
                    // Moving left scans the columns left of col, nearest first and bottom to top
                    // within each column, and falls back once to a move up.
                    if(col > 0) {
                        ToggleWidget next = (ToggleWidget)self.getChild(col - 1, row);
                        if(next != null && dispatch(next, direction, nextScreen, nextScreen1))
                            return true;
                    }
                    for(int x = col; --x >= 0; ) {
                        for(int y = self.getRowCount(); --y >= 0; ) {
                            if(!(self.getChild(x, y) instanceof ToggleWidget))
                                continue;
                            if(dispatch((ToggleWidget)self.getChild(x, y), direction, nextScreen, nextScreen1))
                                return true;
                        }
                    }
                    if(repeat) {
                        direction = 1;
                        repeat = false;
                        continue;
                    }
                    break;
                case 4:
                case 9:
                    // Directions 4 and 9 move right the same way, top to bottom within each
                    // column, and fall back once to a move down.
                    if(col >= 0 && col < self.columnCount - 1) {
                        ToggleWidget next = (ToggleWidget)self.getChild(col + 1, row);
                        if(next != null && dispatch(next, direction, nextScreen, nextScreen1))
                            return true;
                    }
                    for(int x = col; ++x < self.columnCount; ) {
                        for(int y = 0, my = self.getRowCount(); y < my; y++) {
                            if(!(self.getChild(x, y) instanceof ToggleWidget))
                                continue;
                            if(dispatch((ToggleWidget)self.getChild(x, y), direction, nextScreen, nextScreen1))
                                return true;
                        }
                    }
                    if(repeat) {
                        direction = 2;
                        repeat = false;
                        continue;
                    }
                    break;
            }
            break;
        }
        return false;
    }

    @Override
    public final void onAttach(Widget child) {
        // Empties the first slot holding child, searching from the last row; any other slot with
        // the same child keeps it.
        for(int c = rows.size(); --c >= 0; ) {
            Chainable row = (Chainable)rows.get(c);
            if(row == null)
                continue;
            int idx = row.indexOf(child);
            if(idx >= 0) {
                row.set(idx, null);
                return;
            }
        }
    }

    @Override
    public final void onDetach() {
        // Makes the same reverse calls on both group maps that layout makes before refilling them.
        rows.clearNulls();
        this.columnGroups.reverse();
        this.rowGroups.reverse();
    }

    /**
     * Appends a new row and places the child in the given column of it.
     */
    public final void addChild(int column, Action child) {
        // Only the upper bound of column is checked. Each call appends a whole new row, even when
        // an earlier row has that column free.
        if(column >= columnCount)
            throw new IllegalArgumentException(String.valueOf(column));
        insertRow(rows.size());
        ((Chainable)rows.getLast()).set(column, child);
    }

    /**
     * Sets the child at the given position, appending rows as needed.
     */
    public final ToggleWidget setChild(int column, int row, ToggleWidget child) {
        if(maxRows > 0 && row >= maxRows)
            throw new IllegalArgumentException(String.valueOf(row));
        // Rows are appended one at a time through addChild with a null child until index row
        // exists. For example, with 1 row and row 3, three rows are added.
        for(int r = rows.size(); r <= row; r++)
            addChild(column, null);
        ((Chainable)rows.get(row)).set(column, child);
        return child;
    }

    /**
     * Inserts a new blank row at the given index, shifting children with an index larger-equal up
     */
    public final GridLayout insertRow(int at) {
        // A maxRows of -1 means no limit; with a limit, inserting at or beyond it throws.
        if(this.maxRows >= 0 && at >= this.maxRows)
            throw new UnsupportedOperationException(String.valueOf(this.maxRows));

        ArrayVector row = new ArrayVector(columnCount);
        // The row is grown to columnCount so every valid column index has a slot.
        row.grow(columnCount);
        this.rows.insert(at, row);
        return this;
    }

    /**
     * Get the current amount of rows
     */
    public final int getRowCount() {
        // With a positive maxRows this returns the limit, not the number of rows added so far.
        if(this.maxRows > 0)
            return this.maxRows;
        return this.rows.size();
    }

    /**
     * Gets the child at the given position or null if the slot is marked unused
     */

    public final Widget getChild(int column, int row) {
        Chainable r = getRow(row);
        if(r == null)
            return null;

        // The column is checked only after a row is found, so a bad column on a missing row
        // returns null instead of throwing.
        if(column >= columnCount)
            throw new IndexOutOfBoundsException(String.valueOf(column));

        return (Widget)r.get(column);
    }

    private Chainable getRow(int row) {
        if(this.maxRows > 0 && row >= this.maxRows)
            throw new IndexOutOfBoundsException(String.valueOf(row));
        Chainable r = (Chainable)this.rows.get(row);
        return r;
    }

    @Override
    public final boolean handleKey(Renderer renderer, int key, int w, int h, Widget sendChild) {
        // This works only after layout has filled both group maps. It returns true when the
        // child's new size leaves every column width and row height as they were.
        if(this.columnGroups.isEmpty() || this.rowGroups.isEmpty())
            return false;

        int col = -1, row = -1;
        for(int y = getRowCount(); --y >= 0; ) {
            if((col = getRow(y).indexOf(sendChild)) >= 0) {
                row = y;
                break;
            }
        }
        // A child found in no row has no cell to affect, so the change is accepted.
        if(col < 0)
            return true;

        int iw = sendChild.bounds.width, ih = sendChild.bounds.height;
        // Lay out the child again at its current position
        WidgetUtils.layoutIfChanged(sendChild, renderer, sendChild.bounds.x, sendChild.bounds.getY(), w, (byte) 1, h, (byte) 1);
        // layout stretched the child to its cell, so iw and ih are the column width and row
        // height. If the natural width equals iw, the child is among the widest and joins the
        // column's group. Take a column 80 wide: a re-measured 80 joins, 90 returns false, and 60
        // returns false when the child was the only widest.
        if(sendChild.bounds.width == iw) {
            if(!((Chainable)this.columnGroups.lookup(col)).contains(sendChild))
                ((Chainable)this.columnGroups.lookup(col)).add(sendChild);
        }
        else {
            if(sendChild.bounds.width >= iw)
                return false;

            if(((Chainable)this.columnGroups.lookup(col)).contains(sendChild))
                if(((Chainable)this.columnGroups.lookup(Integer.valueOf(col))).size() == 1)
                    return false;
                else
                    ((Chainable)this.columnGroups.lookup(col)).removeElement(sendChild);
        }

        // Rows follow the same rule, using heights and rowGroups.
        if(sendChild.bounds.height == ih) {
            if(!((Chainable)this.rowGroups.lookup(row)).contains(sendChild))
                ((Chainable)this.rowGroups.lookup(row)).add(sendChild);
        }
        else {
            if(sendChild.bounds.height >= ih)
                return false;

            if(((Chainable)this.rowGroups.lookup(row)).contains(sendChild))
                if(((Chainable)this.rowGroups.lookup(Integer.valueOf(row))).size() == 1)
                    return false;
                else
                    ((Chainable)this.rowGroups.lookup(row)).removeElement(sendChild);
        }

        // The child goes back to its cell size so it stays aligned with its column and row.
        WidgetUtils.layoutAt(sendChild, renderer, sendChild.bounds.x, sendChild.bounds.getY(), iw, ih, true);
        return true;
    }

    @Override
    public final void layout(Renderer renderer, IntRect contentBounds, ArrayVector childSet, byte alignment) {
        int x, y;
        this.columnGroups.reverse();
        this.rowGroups.reverse();
        x = 0;
        int w = contentBounds.width, h = contentBounds.height;
        contentBounds.setWidth(0);
        contentBounds.setHeight(0);
        // Each child is measured at its column's x against onRst (the width left after earlier
        // columns) and the full height h. With w 200 and a first column 80 wide, the second column
        // starts at x 80 with 120 to use.
        for(int i = 0, len = getRowCount(), onRst = w, max = columnCount; i < max; i++) {
            Chainable columnGroup = new ObjectList();

            int maxWidth = 0;
            for(int j = 0; j < len; j++) {
                Widget child = getChild(i, j);
                if(child == null)
                    continue;
                WidgetUtils.layoutIfChanged(child, renderer, x, 0, onRst, (byte) 1, h, (byte) 1);

                // Tracks the column's largest width and the children that have it.
                if(columnGroup.isEmpty()) {
                    columnGroup.add(child);
                    maxWidth = child.bounds.width;
                }
                else if(child.bounds.width > maxWidth) {
                    columnGroup.reversed().add(child);
                    maxWidth = child.bounds.width;
                }
                else if(child.bounds.width == maxWidth) {
                    columnGroup.add(child);
                }
            }

            for(int j = 0; j < len; j++) {
                Widget child = getChild(i, j);
                if(child == null)
                    continue;
                // Once the widest child is known, every child in the column is resized to that
                // width and keeps its height.
                WidgetUtils.layoutAt(child, renderer, child.bounds.x, child.bounds.getY(), maxWidth, child.bounds.height, false);
            }

            // A column with no children takes no width and stores no group.
            if(!columnGroup.isEmpty()) {
                columnGroups.swapValue(i, columnGroup);
                x += maxWidth;
                onRst -= maxWidth;
            }
        }

        y = 0;
        // Rows use the heights left by the column pass; children are not measured again against a
        // height limit.
        for(int i = 0, len = getRowCount(), max = columnCount; i < len; i++) {
            Chainable rowGroup = new ObjectList();

            int maxHeight = 0;
            for(int j = 0; j < max; j++) {
                Widget child = getChild(j, i);
                if(child == null)
                    continue;

                if(rowGroup.isEmpty()) {
                    rowGroup.add(child);
                    maxHeight = child.bounds.height;
                }
                else if(child.bounds.height > maxHeight) {
                    rowGroup.reversed().add(child);
                    maxHeight = child.bounds.height;
                }
                else if(child.bounds.height == maxHeight) {
                    rowGroup.add(child);
                }
            }

            for(int j = max; --j >= 0; ) {
                Widget child = getChild(j, i);
                if(child == null)
                    continue;
                // Each child moves to the row's y and gets the row height, keeping its x and width
                // from the column pass.
                WidgetUtils.layoutAt(child, renderer, child.bounds.x, y, child.bounds.width, maxHeight, true);
            }

            // Empty rows take no height, so y sums only the rows that have children.
            if(!rowGroup.isEmpty()) {
                rowGroups.swapValue(i, rowGroup);
                y += maxHeight;
            }
        }
        // The content size is the sum of column widths by the sum of row heights.
        contentBounds.setWidth(x).setHeight(y);
    }
}
