package lib;

/**
 * Labels the connected regions of set cells in one band of rows, clearing each visited cell so
 * that every cell joins exactly one region.
 */
final class FloodFill implements CellVisitor {
    private final CellGrid forwardGrid;
    private final CellGrid backwardGrid;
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
    private final FrameSink output;

    FloodFill(CellGrid forward, CellGrid backward, int rowWidth, int rowCount, int lastColumn,
              int startColumn, int endColumn, int maxLabel, FrameSink output) {
        this.forwardGrid = forward;
        this.backwardGrid = backward;
        this.rowWidth = rowWidth;
        this.rowCount = rowCount;
        this.lastColumn = lastColumn;
        this.startColumn = startColumn;
        this.endColumn = endColumn;
        this.chunkSize = 2;
        this.queueCapacity = 1024;
        this.maxLabel = maxLabel;
        this.eightConnected = true;
        this.initialCapacity = 1024;
        this.output = output;
    }

    /**
     * Preconditions: x2 is a boolean[][] indexed [y][x] and x3 is an Integer band index. Columns
     * from startColumn (inclusive) to endColumn (exclusive) of row `row` are used as seeds.
     */
    @Override
    public final void dispatch(int row, Object x2, Object x3) {
        boolean[][] grid = (boolean[][]) x2;
        Integer rowIndex = (Integer) x3;

        JsonList forward = (JsonList) forwardGrid.get(rowIndex);
        JsonList backward = (JsonList) backwardGrid.get(rowIndex);
        int rowStart = rowIndex * rowWidth;
        // Rows are kept inside [rowStart, rowEnd]. Example: rowWidth 100 and rowIndex 2 give
        // 200..299. The last band ends at lastColumn.
        int rowEnd = (rowIndex == rowCount - 1) ? lastColumn : rowStart + rowWidth - 1;

        for (int col = startColumn; col < endColumn; col++) {
            if (grid[row][col]) {
                // Cleared before the fill so the seed is never queued again.
                grid[row][col] = false;
                // the backward list serves as the work queue of the fill
                backward.flush();
                BitMask region = new BitMask(chunkSize, queueCapacity);
                FillSpec cell = new FillSpec(col, row);
                if (eightConnected) {
                    // Runs until poll returns null, which means the queue is empty. Neighbours are
                    // cleared when they are queued, so a cell reachable from several others is
                    // still queued only once.
                    for (; cell != null; cell = (FillSpec) backward.poll()) {
                        BitSetUtils.setBit(region, cell.y(), initialCapacity, cell.x);
                        int x = cell.x;
                        int y = cell.y();
                        FloodNeighbors.enqueueOrthogonal(grid, startColumn, rowStart, maxLabel, rowEnd, backward, x, y);
                        // diagonal neighbours
                        if (y > rowStart && x > startColumn) {
                            int nx = x - 1;
                            int ny = y - 1;
                            if (grid[ny][nx]) {
                                backward.add(new FillSpec(nx, ny));
                                grid[ny][nx] = false;
                            }
                        }
                        if (y > rowStart && x < maxLabel) {
                            int nx = x + 1;
                            int ny = y - 1;
                            if (grid[ny][nx]) {
                                backward.add(new FillSpec(nx, ny));
                                grid[ny][nx] = false;
                            }
                        }
                        if (y < rowEnd && x > startColumn) {
                            int nx = x - 1;
                            int ny = y + 1;
                            if (grid[ny][nx]) {
                                backward.add(new FillSpec(nx, ny));
                                grid[ny][nx] = false;
                            }
                        }
                        if (y < rowEnd && x < maxLabel) {
                            int nx = x + 1;
                            int ny = y + 1;
                            if (grid[ny][nx]) {
                                backward.add(new FillSpec(nx, ny));
                                grid[ny][nx] = false;
                            }
                        }
                    }
                } else {
                    for (; cell != null; cell = (FillSpec) backward.poll()) {
                        BitSetUtils.setBit(region, cell.y(), initialCapacity, cell.x);
                        FloodNeighbors.enqueueOrthogonal(grid, startColumn, rowStart, maxLabel, rowEnd, backward, cell.x, cell.y());
                    }
                }
                Region regionObj = new Region(region);
                forward.add(regionObj);
                boolean reachesEnd = region.contains(rowEnd);
                // The rowStart check is skipped for the first band (rowStart 0). A region matching
                // either edge is written to output with value 1.
                boolean atStart = rowStart > 0 && region.contains(rowStart);
                if (reachesEnd || atStart) {
                    BitSetUtils.putLocked(output, regionObj.id, 1);
                }
            }
        }
    }
}
