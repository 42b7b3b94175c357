/*
 * Labels connected regions of true cells in a boolean grid, one band of rows per dispatch call.
 * dispatch scans one row between startColumn and endColumn, and each true cell seeds a flood fill.
 * The fill uses the band's backward list as a work queue and clears cells as they are queued. It
 * expands through Processor.markCross and, with eightConnected, the four diagonals, staying within
 * rows rowStart to rowEnd and columns startColumn to maxLabel. Each finished region is wrapped in
 * a Result and added to the band's forward list, and regions that touch a band edge are flagged in
 * the shared output map.
 */
package lib;

final class FloodFill implements Listener {
    private final ArrayVector forwardGrid;
    private final ArrayVector backwardGrid;
    private final int rowWidth;
    private final int rowCount;
    private final int lastColumn;
    private final int startColumn;
    private final int endColumn;
    private final int chunkSize;
    private final int queueCapacity;
    private final int maxLabel;
    private final boolean eightConnected;
    private final int initialCapacity;
    private final ObjectMap output;

    FloodFill(ArrayVector forward, ArrayVector backward, int rowWidth, int rowCount, int lastColumn,
              int startColumn, int endColumn, int maxLabel, ObjectMap output) {
        this.forwardGrid = forward;
        this.backwardGrid = backward;
        this.rowWidth = rowWidth;
        this.rowCount = rowCount;
        this.lastColumn = lastColumn;
        this.startColumn = startColumn;
        this.endColumn = endColumn;
        // Fixed settings: chunkSize and queueCapacity size each region map, initialCapacity is
        // passed for every added cell, and eightConnected turns on the diagonal checks.
        this.chunkSize = 2;
        this.queueCapacity = 1024;
        this.maxLabel = maxLabel;
        this.eightConnected = true;
        this.initialCapacity = 1024;
        this.output = output;
    }

    @Override
    public final void dispatch(int row, Object x2, Object x3) {
        boolean[][] grid = (boolean[][]) x2;
        Integer rowIndex = (Integer) x3;

        Chainable forward = (Chainable) forwardGrid.get(rowIndex);
        Chainable backward = (Chainable) backwardGrid.get(rowIndex);
        // Example: with rowWidth 100 and rowCount 3, band 1 covers rows 100 to 199, while the last
        // band, index 2, starts at 200 and ends at lastColumn rather than 299.
        int rowStart = rowIndex * rowWidth;
        int rowEnd = (rowIndex == rowCount - 1) ? lastColumn : rowStart + rowWidth - 1;

        for (int col = startColumn; col < endColumn; col++) {
            if (grid[row][col]) {
                // The seed is cleared at once, and the diagonal checks likewise clear each cell as
                // they queue it, so a cell is not queued twice and ends up in one region.
                grid[row][col] = false;
                // the backward list serves as the work queue of the fill
                backward.flush();
                // A fresh region map for each fill; its keys are the y values passed to
                // addToIntTable, which the edge checks below rely on.
                ChunkedIntObjectMap region = new ChunkedIntObjectMap(chunkSize, queueCapacity);
                IntPoint cell = new IntPoint(col, row);
                if (eightConnected) {
                    // The seed cell is processed first, and later cells come from poll2 until it
                    // returns null.
                    for (; cell != null; cell = (IntPoint) backward.poll2()) {
                        DataUtil.addToIntTable(region, cell.getY(), initialCapacity, cell.x);
                        int x = cell.x;
                        int y = cell.getY();
                        Processor.markCross(grid, startColumn, rowStart, maxLabel, rowEnd, backward, x, y);
                        // diagonal neighbours
                        if (y > rowStart && x > startColumn) {
                            int nx = x - 1;
                            int ny = y - 1;
                            if (grid[ny][nx]) {
                                backward.add(new IntPoint(nx, ny));
                                grid[ny][nx] = false;
                            }
                        }
                        if (y > rowStart && x < maxLabel) {
                            int nx = x + 1;
                            int ny = y - 1;
                            if (grid[ny][nx]) {
                                backward.add(new IntPoint(nx, ny));
                                grid[ny][nx] = false;
                            }
                        }
                        if (y < rowEnd && x > startColumn) {
                            int nx = x - 1;
                            int ny = y + 1;
                            if (grid[ny][nx]) {
                                backward.add(new IntPoint(nx, ny));
                                grid[ny][nx] = false;
                            }
                        }
                        if (y < rowEnd && x < maxLabel) {
                            int nx = x + 1;
                            int ny = y + 1;
                            if (grid[ny][nx]) {
                                backward.add(new IntPoint(nx, ny));
                                grid[ny][nx] = false;
                            }
                        }
                    }
                } else {
                    // Four-neighbour variant: only markCross expands the fill.
                    for (; cell != null; cell = (IntPoint) backward.poll2()) {
                        DataUtil.addToIntTable(region, cell.getY(), initialCapacity, cell.x);
                        Processor.markCross(grid, startColumn, rowStart, maxLabel, rowEnd, backward, cell.x, cell.getY());
                    }
                }
                Result regionObj = new Result(region);
                forward.add(regionObj);
                // A region whose rows include rowEnd, or rowStart when the band is not the first,
                // touches a neighbouring band. It is recorded in output with value 1 under its
                // Result id. The first band's top row, rowStart 0, does not count as an edge.
                boolean reachesEnd = region.containsKey(rowEnd);
                boolean atStart = rowStart > 0 && region.containsKey(rowStart);
                if (reachesEnd || atStart) {
                    DataUtil.putLocked(output, regionObj.id, 1);
                }
            }
        }
    }
}
