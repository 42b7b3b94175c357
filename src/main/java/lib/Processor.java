package lib;

import java.util.Map;
import java.util.TreeSet;

/**
 * Connected-region labeling over boolean and integer grids, with chunked parallel
 * labeling and list access to the resulting regions.
 */
public class Processor implements IndexedList,Accessible
{
    /**
     * Adds each in-bounds edge neighbor that the predicate accepts to regions. The bounds are
     * inclusive, so a cell on row maxY is still reached from row maxY-1. The predicate is called
     * as (row, src, column). It is the only filter, because nothing here marks a cell as taken.
     */
    private static void visitCross(Object src,int minX,int minY,int maxX,int maxY,ArrayVector regions,ResultCaller resultCaller,int currentX,int currentY)
    {
        if(currentY>minY)
        {
            int ny=currentY-1; if((boolean)resultCaller.call(ny,src,currentX)) regions.add(new IntPoint(currentX,ny));
        }
        if(currentY<maxY)
        {
            int ny=currentY+1; if((boolean)resultCaller.call(ny,src,currentX)) regions.add(new IntPoint(currentX,ny));
        }
        if(currentX>minX)
        {
            int nx=currentX-1; if((boolean)resultCaller.call(currentY,src,nx)) regions.add(new IntPoint(nx,currentY));
        }
        if(currentX<maxX)
        {
            int nx=currentX+1; if((boolean)resultCaller.call(currentY,src,nx)) regions.add(new IntPoint(nx,currentY));
        }
    }
    /**
     * Eight-neighbor form: the four edge neighbors first, then the four diagonals, under the same
     * inclusive bounds.
     */
    private static void visitAround(Object src,int minX,int minY,int maxX,int maxY,ArrayVector regions,ResultCaller resultCaller,int currentX,int currentY)
    {
        visitCross(src,minX,minY,maxX,maxY,regions,resultCaller,currentX,currentY);
        if(currentY>minY&&currentX>minX)
        {
            int nx=currentX-1,ny=currentY-1; if((boolean)resultCaller.call(ny,src,nx)) regions.add(new IntPoint(nx,ny));
        }
        if(currentY>minY&&currentX<maxX)
        {
            int nx=currentX+1,ny=currentY-1; if((boolean)resultCaller.call(ny,src,nx)) regions.add(new IntPoint(nx,ny));
        }
        if(currentY<maxY&&currentX>minX)
        {
            int nx=currentX-1,ny=currentY+1; if((boolean)resultCaller.call(ny,src,nx)) regions.add(new IntPoint(nx,ny));
        }
        if(currentY<maxY&&currentX<maxX)
        {
            int nx=currentX+1,ny=currentY+1; if((boolean)resultCaller.call(ny,src,nx)) regions.add(new IntPoint(nx,ny));
        }
    }
    /**
     * Traces one region from a seed point, recording each visited cell in a chunk table.
     * 
     * @param src data source passed to the predicate
     * @param minX minimum traversal x
     * @param minY minimum traversal y
     * @param maxX maximum traversal x
     * @param maxY maximum traversal y
     * @param resultCaller match predicate
     * @param currentX seed x
     * @param currentY seed y
     * @param cross also visit diagonal neighbors
     * @param dest destination chunk table
     * @param val marker value stored in the table
     * @param queue traversal queue
     */
    public static void traceObjects(Object src,int minX,int minY,int maxX,int maxY,ResultCaller resultCaller,int currentX,int currentY,boolean cross,ChunkedIntObjectMap dest,int val,ArrayVector queue)
    {
        // The seed is recorded without asking the predicate. The loop ends when queue.pop returns
        // null, so the queue must start empty or leftover points join this region.
        IntPoint sr=new IntPoint(currentX,currentY);
        // When cross is true the walk covers eight neighbors; when false it keeps to the four edge
        // neighbors.
        if(cross)while(sr!=null)
        {
            // The table is keyed by row and stores x under val.
            DataUtil.addToIntTable(dest,sr.getY(),val,sr.x); visitAround(src,minX,minY,maxX,maxY,queue,resultCaller,sr.x,sr.getY());
            sr=(IntPoint)queue.pollLast();
        }
        else
        {
            while(sr!=null)
            {
                DataUtil.addToIntTable(dest,sr.getY(),val,sr.x); visitCross(src,minX,minY,maxX,maxY,queue,resultCaller,sr.x,sr.getY());
                sr=(IntPoint)queue.pollLast();
            }
        }
    }
    /**
     * Appends set cross neighbors to a work list and clears them in the grid.
     * 
     * @param roi mutable grid of unvisited cells
     * @param minX minimum traversal x
     * @param minY minimum traversal y
     * @param maxX maximum traversal x
     * @param maxY maximum traversal y
     * @param rr destination work list
     * @param currentX neighbor center x
     * @param currentY neighbor center y
     */
    static void markCross(boolean[][] roi,int minX,int minY,int maxX,int maxY,Chainable rr,int currentX,int currentY)
    {
        if(currentY>minY)
        {
            int ny=currentY-1;
            // Clearing the cell as it is queued means each cell enters rr at most once. roi is
            // indexed [y][x].
            if(roi[ny][currentX]) {rr.add(new IntPoint(currentX,ny)); roi[ny][currentX]=false;}
        }
        if(currentY<maxY)
        {
            int ny=currentY+1;
            if(roi[ny][currentX]) {rr.add(new IntPoint(currentX,ny)); roi[ny][currentX]=false;}
        }
        if(currentX>minX)
        {
            int nx=currentX-1;
            if(roi[currentY][nx]) {rr.add(new IntPoint(nx,currentY)); roi[currentY][nx]=false;}
        }
        if(currentX<maxX)
        {
            int nx=currentX+1;
            if(roi[currentY][nx]) {rr.add(new IntPoint(nx,currentY)); roi[currentY][nx]=false;}
        }
    }
    /**
     * Labels connected regions in a boolean grid, splitting the rows among workers.
     * 
     * @param src source grid
     * @param minX minimum traversal x
     * @param minY first row of the parallel range
     * @param height row count divided among the workers
     * @param endX x extent
     * @param endY end of the parallel range
     * @param maxX maximum traversal x
     * @param maxY maximum traversal y
     * @param resultCaller per-worker region lists
     * @param templateGeometry per-worker traversal queues
     * @return labeled region set
     */
    public static Processor labelBooleanGrid(boolean[][] src,int minX,int minY,int height,int endX,int endY,int maxX,int maxY,ArrayVector resultCaller,ArrayVector templateGeometry)
    {
        // startY is the worker count and my is the rows per worker. For example, height 100 over 4
        // lists gives 25. resultCaller must not be empty, or the integer division throws.
        int startY=resultCaller.size(),my=height/startY;
        // base gathers links between worker bands and is handed to buildRegions for the merge.
        ObjectMap base=new ObjectMap(256);
        LibUtils.parallelFor(minY,endY,1,null,new FloodFill(resultCaller,templateGeometry,my,startY,maxY,minX,endX,maxX,base),src,startY);
        return buildRegions(resultCaller,templateGeometry,base,endX,startY,my);
    }
    private static void spreadIntCross(int[] src,int stride,int minX,int minY,int maxX,int maxY,Chainable rr,int fg,int nova,int currentX,int currentY,int st)
    {
        if(currentY>minY)
        {
            // Flat row-major index: row neighbors sit stride apart and column neighbors 1 apart.
            // Bounds are inclusive as in visitCross.
            int ns=st-stride;
            // Writing nova keeps a cell from being queued twice only when nova differs from fg.
            if(src[ns]==fg) {rr.add(new IntPoint(currentX,currentY-1)); src[ns]=nova;}
        }
        if(currentY<maxY)
        {
            int ns=st+stride;
            if(src[ns]==fg) {rr.add(new IntPoint(currentX,currentY+1)); src[ns]=nova;}
        }
        if(currentX>minX)
        {
            int ns=st-1;
            if(src[ns]==fg) {rr.add(new IntPoint(currentX-1,currentY)); src[ns]=nova;}
        }
        if(currentX<maxX)
        {
            int ns=st+1;
            if(src[ns]==fg) {rr.add(new IntPoint(currentX+1,currentY)); src[ns]=nova;}
        }
    }
    /**
     * Eight-neighbor form; the diagonals sit at stride-1 and stride+1 from st.
     */
    private static void spreadIntAround(int[] src,int stride,int minX,int minY,int maxX,int maxY,Chainable rr,int fg,int nova,int currentX,int currentY,int st)
    {
        spreadIntCross(src,stride,minX,minY,maxX,maxY,rr,fg,nova,currentX,currentY,st);
        if(currentY>minY&&currentX>minX)
        {
            int ns=st-stride-1;
            if(src[ns]==fg) {rr.add(new IntPoint(currentX-1,currentY-1)); src[ns]=nova;}
        }
        if(currentY>minY&&currentX<maxX)
        {
            int ns=st-stride+1;
            if(src[ns]==fg) {rr.add(new IntPoint(currentX+1,currentY-1)); src[ns]=nova;}
        }
        if(currentY<maxY&&currentX>minX)
        {
            int ns=st+stride-1;
            if(src[ns]==fg) {rr.add(new IntPoint(currentX-1,currentY+1)); src[ns]=nova;}
        }
        if(currentY<maxY&&currentX<maxX)
        {
            int ns=st+stride+1;
            if(src[ns]==fg) {rr.add(new IntPoint(currentX+1,currentY+1)); src[ns]=nova;}
        }
    }
    private static void spreadOtherCross(int[] src,int stride,int minX,int minY,int maxX,int maxY,Chainable rr,int fg,int nova,int currentX,int currentY,int st)
    {
        if(currentY>minY)
        {
            int ns=st-stride;
            // Here the cells that do not equal fg spread, so writing nova blocks re-entry only
            // when nova equals fg.
            if(src[ns]!=fg) {rr.add(new IntPoint(currentX,currentY-1)); src[ns]=nova;}
        }
        if(currentY<maxY)
        {
            int ns=st+stride;
            if(src[ns]!=fg) {rr.add(new IntPoint(currentX,currentY+1)); src[ns]=nova;}
        }
        if(currentX>minX)
        {
            int ns=st-1;
            if(src[ns]!=fg) {rr.add(new IntPoint(currentX-1,currentY)); src[ns]=nova;}
        }
        if(currentX<maxX)
        {
            int ns=st+1;
            if(src[ns]!=fg) {rr.add(new IntPoint(currentX+1,currentY)); src[ns]=nova;}
        }
    }
    private static void spreadOtherAround(int[] src,int stride,int minX,int minY,int maxX,int maxY,Chainable rr,int fg,int nova,int currentX,int currentY,int st)
    {
        spreadOtherCross(src,stride,minX,minY,maxX,maxY,rr,fg,nova,currentX,currentY,st);
        if(currentY>minY&&currentX>minX)
        {
            int ns=st-stride-1;
            if(src[ns]!=fg) {rr.add(new IntPoint(currentX-1,currentY-1)); src[ns]=nova;}
        }
        if(currentY>minY&&currentX<maxX)
        {
            int ns=st-stride+1;
            if(src[ns]!=fg) {rr.add(new IntPoint(currentX+1,currentY-1)); src[ns]=nova;}
        }
        if(currentY<maxY&&currentX>minX)
        {
            int ns=st+stride-1;
            if(src[ns]!=fg) {rr.add(new IntPoint(currentX-1,currentY+1)); src[ns]=nova;}
        }
        if(currentY<maxY&&currentX<maxX)
        {
            int ns=st+stride+1;
            if(src[ns]!=fg) {rr.add(new IntPoint(currentX+1,currentY+1)); src[ns]=nova;}
        }
    }
    /**
     * Traces one region from a seed point, overwriting each reached cell during the walk.
     * 
     * @param src integer source grid
     * @param stride row stride
     * @param minX minimum traversal x
     * @param minY minimum traversal y
     * @param maxX maximum traversal x
     * @param maxY maximum traversal y
     * @param fg value the spread compares against
     * @param op spread into cells equal to {@code fg} when true, into other cells when false
     * @param nova value written into reached cells
     * @param currentX seed x
     * @param currentY seed y
     * @param cross also visit diagonal neighbors
     * @param dest destination chunk table
     * @param val marker value stored in the table
     * @param heap traversal queue
     */
    public static void traceIntRegions(int[] src,int stride,int minX,int minY,int maxX,int maxY,int fg,boolean op,int nova,int currentX,int currentY,boolean cross,ChunkedIntObjectMap dest,int val,Chainable heap)
    {
        // The seed cell is recorded without a test and is not overwritten here, so callers clear
        // it first. heap must be empty on entry.
        IntPoint sr=new IntPoint(currentX,currentY);
        if(cross)
        {
            if(op) for(;sr!=null;sr=(IntPoint)heap.pollLast())
            {
                // Row-major index: for example, y=3, x=4 and stride 10 give 34.
                DataUtil.addToIntTable(dest,sr.getY(),val,sr.x); int st=sr.getY()*stride+sr.x;
                spreadIntAround(src,stride,minX,minY,maxX,maxY,heap,fg,nova,sr.x,sr.getY(),st);
            }
            else for(;sr!=null;sr=(IntPoint)heap.pollLast())
            {
                DataUtil.addToIntTable(dest,sr.getY(),val,sr.x); int st=sr.getY()*stride+sr.x;
                spreadOtherAround(src,stride,minX,minY,maxX,maxY,heap,fg,nova,sr.x,sr.getY(),st);
            }
        }
        else if(op) for(;sr!=null;sr=(IntPoint)heap.pollLast())
        {
            DataUtil.addToIntTable(dest,sr.getY(),val,sr.x); int st=sr.getY()*stride+sr.x;
            spreadIntCross(src,stride,minX,minY,maxX,maxY,heap,fg,nova,sr.x,sr.getY(),st);
        }
        else for(;sr!=null;sr=(IntPoint)heap.pollLast())
        {
            DataUtil.addToIntTable(dest,sr.getY(),val,sr.x); int st=sr.getY()*stride+sr.x;
            spreadOtherCross(src,stride,minX,minY,maxX,maxY,heap,fg,nova,sr.x,sr.getY(),st);
        }
    }
    /**
     * Joins one worker's regions into base across the seam between rows currentY and currentY+1.
     * cc maps each linked patch region to the base indices it touches, and the first index keeps
     * the merged region.
     */
    private static void mergeRegionLinks(Chainable base,ObjectMap ca,int currentY,int stride,Chainable patch,ArrayVector ra,IntPoint gc,int hasSolutions)
    {
        ObjectMap cc=new ObjectMap(128);
        LibUtils.parallelFor(0,base.size(),1,null,new CellMarker(base,currentY,ra,ca,stride,gc,stride-1,patch.size(),currentY+1,cc),patch,hasSolutions);
        Iterable links=cc.entrySet();
        // Patch regions are absorbed first. Then the base regions that share a patch region fold
        // into the one at data[0].
        for(Map.Entry ce:(Iterable<Map.Entry>)links)
        {
            Result baseEntry=(Result)base.get(((IntList)ce.getValue()).data[0]); baseEntry.merge((Result)ce.getKey());
        }
        for(Map.Entry ce:(Iterable<Map.Entry>)links)
        {
            IntList bets=(IntList)ce.getValue();
            // Counts down to 1, so index 0, the keeper, never absorbs itself.
            Result baseEntry=(Result)base.get(bets.data[0]); for(int i=bets.size;--i>0;) baseEntry.merge((Result)base.get(bets.data[i]));
        }
        // Unlinked patch regions are appended at the end, which leaves the stored indices of
        // earlier entries unchanged.
        for(int i=patch.size();--i>=0;)
        {
            Result cp=(Result)patch.get(i);
            if(!cc.contains(cp)) base.add(cp);
        }
        // Removal comes last because the absorb loops read base by stored index, and removeAt
        // shifts later indices.
        TreeSet<Integer> gone=new TreeSet<Integer>();
        for(Map.Entry ce:(Iterable<Map.Entry>)links)
        {
            IntList cii=(IntList)ce.getValue();
            for(int i=cii.size;--i>0;) gone.add(cii.data[i]);
        }
        for(int idx:gone.descendingSet()) base.removeAt(idx);
    }
    /**
     * Merges every worker list into worker 0's list, which becomes the result. The other lists are
     * emptied.
     */
    private static Processor buildRegions(ArrayVector resultCaller,ArrayVector templateGeometry,ObjectMap cl,int maxX,int startY,int my)
    {
        Chainable base=(Chainable)resultCaller.get(0); IntPoint gc=new IntPoint();
        for(int i=templateGeometry.size();--i>=0;)
        {
            final ArrayVector assignedStep=(ArrayVector)templateGeometry.get(i);
            if(assignedStep.elements.length<maxX) assignedStep.truncate(maxX);
        }
        // Each seam is the last row of the preceding band. With my=25, currentY goes 24, 49, 74.
        int currentY=-1;for(int i=1;i<startY;i++)
        {
            currentY+=my; Chainable patch=(Chainable)resultCaller.get(i);
            mergeRegionLinks(base,cl,currentY,maxX,patch,templateGeometry,gc,startY); patch.reversed();
        }
        return new Processor(base);
    }
    /**
     * Labels connected regions of nonzero values in an integer grid, clearing the traced cells.
     * Runs on one worker when each worker would get fewer than three rows.
     * 
     * @param src source grid
     * @param stride row stride
     * @param minX first column and minimum traversal x
     * @param minY first row and minimum traversal y
     * @param height row count divided among the workers
     * @param endX column end
     * @param endY row end
     * @param maxX maximum traversal x
     * @param maxY maximum traversal y
     * @param resultCaller per-worker region lists
     * @param templateGeometry per-worker traversal queues
     * @return labeled region set
     */
    public static Processor labelIntGrid(int[] src,int stride,int minX,int minY,int height,int endX,int endY,int maxX,int maxY,ArrayVector resultCaller,ArrayVector templateGeometry)
    {
        // Bands under three rows run serially on worker 0's list and queue only. For example,
        // height 8 over 4 lists gives my=2.
        int startY=resultCaller.size(),my=height/startY;
        if(my<3)
        {
            Chainable base=(Chainable)resultCaller.get(0); Chainable heap=(Chainable)templateGeometry.get(0);
            int st=minY*stride; for(int y=minY;y<endY;y++,st+=stride) for(int x=minX;x<endX;x++)
            {
                int dx=st+x,fg;
                if((fg=src[dx])!=0)
                {
                    // Cleared before tracing so the seed is not queued again. After the trace,
                    // every cell joined to a region reads 0.
                    src[dx]=0;
                    // flush empties whatever the previous trace left in the queue.
                    heap.flush(); ChunkedIntObjectMap result=new ChunkedIntObjectMap(2,32);
                    // op=true with nova=0 joins only eight-connected cells equal to the seed
                    // value. Touching cells with different nonzero values therefore form separate
                    // regions.
                    Processor.traceIntRegions(src,stride,minX,minY,maxX,maxY,fg,true,0,x,y,true,result,32,heap);
                    base.add(new Result(result));
                }
            }
            return new Processor(base);
        }
        ObjectMap cl=new ObjectMap(256);
        LibUtils.parallelFor(minY,endY,1,null,new CellSolver(resultCaller,templateGeometry,my,startY,maxY,stride,minX,endX,maxX,cl),src,startY);
        return buildRegions(resultCaller,templateGeometry,cl,endX,startY,my);
    }

    public Processor(Chainable base)
    {
        // The list is kept, not copied, so later changes to base show through this object.
        this.items=base;
    }
    private final Chainable items;
    @Override
    public final int size()
    {
        return items.size();
    }
    @Override
    public final Result get(int i)
    {
        return (Result)items.get(i);
    }
    @Override
    public final boolean isEmpty()
    {
        return items.isEmpty();
    }
    /**
     * Removes regions that touch none of the given rectangle's border rows or columns.
     * 
     * @param minX left column
     * @param minY top row
     * @param maxX right column
     * @param maxY bottom row
     */
    public final void pruneRegion(int minX,int minY,int maxX,int maxY)
    {
        // Walks backward so removeAt does not shift entries that are still to be checked.
        for(int i=items.size();--i>=0;)
        {
            final Result region=(Result)items.get(i);
            // A region with a cell on the top or bottom row is kept without scanning its columns.
            if(region.rowAt(minY)==null&&region.rowAt(maxY)==null)
            {
                boolean f=false;
                rows: for(int row=region.grid.chunks.size;--row>=0;)
                {
                    for(int k=region.grid.chunkSize(row);--k>=0;)
                    {
                        // Wide regions use binary search, which relies on sorted spans. Other
                        // regions use a linear scan.
                        IntList span=(IntList)region.grid.getValueAt(row,k); if(region.isComplete())
                        {
                            if(span.binarySearch(minX)>=0||span.binarySearch(maxX)>=0)
                            {
                                f=true; break rows;
                            }
                        }
                        else if(ArrayUtils.indexOf(span.data,span.size,minX)>=0||ArrayUtils.indexOf(span.data,span.size,maxX)>=0)
                        {
                            f=true; break rows;
                        }
                    }
                }
                if(!f) items.removeAt(i);
            }
        }
    }
    public final Object pop()
    {
        // Entries are expected to be Result; any other type fails the cast.
        return (Result)items.pollLast();
    }
    @Override
    public final Object getLast()
    {
        return (Result)items.getLast();
    }
    @Override
    public final Object pollLast()
    {
        return (Result)items.pollLast();
    }
    @Override
    public final boolean contains(Object o)
    {
        return items.contains(o);
    }
    @Override
    public final int indexOf(Object o)
    {
        return items.indexOf(o);
    }
    @Override
    public final Object[] toArray(Object[] d)
    {
        return items.toArray(d);
    }
    /**
     * Wraps each region into a new region set.
     * 
     * @return wrapped region set
     */
    public GridView copyAll()
    {
        ArrayVector rl=new ArrayVector(size()); Object[] buf=rl.elements; for(int i=0,n=buf.length;i<n;i++)
        {
            final Result region=(Result)items.get(i); rl.append(new BoundedRegion(region));
        }
        return new GridView(rl);
    }
}
