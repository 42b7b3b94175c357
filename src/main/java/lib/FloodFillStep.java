/*
 * Tests one point against the key operation and, on a match, traces the matching region into a
 * fresh mask that goes into the sink.
 */
package lib;

/** Fills the region at a point the key operation accepts and collects the resulting mask. */
public final class FloodFillStep implements ResultCaller {
	private final ColorKeyOperation predicate;
	private final int[] indices;
	private final ArrayVector output;
	private final int pages, depth, x, y, width, height, stride;
	private final boolean clipEnabled;
	private final ArrayVector sink;
	
	/**
	 * The trace parameters are fixed here: 2 pages, depth 32, stride 32, and clipping always on.
	 * Only the key filter, buffers, rectangle and sink come from the caller.
	 */
	public FloodFillStep(ColorKeyOperation keyFilter, int[] indices, ArrayVector queue, int x, int y, int width, int height, ArrayVector chain) {
		this.predicate = keyFilter;
		this.indices = indices;
		this.output = queue;
		this.pages = 2;
		this.depth = 32;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.clipEnabled = true;
		this.stride = 32;
		this.sink = chain;
	}
	@Override
	public final Object call(int id, Object scope, Object input) {
		// scope must be an IntPoint, whose x and getY() are tested against the index buffer.
		final IntPoint rgb = (IntPoint)scope;
		final Integer total = (Integer)input;
		if ((Boolean)this.predicate.call(rgb.getY(), this.indices, rgb.x)) {
			// The shared output vector is flushed before each trace, and each call builds a new
			// mask, so every Result owns its own map.
			this.output.flush();
			final ChunkedIntObjectMap mask;
			Processor.traceObjects(this.indices, this.x, this.y, this.width, this.height, this.predicate, rgb.x, rgb.getY(), this.clipEnabled, mask = new ChunkedIntObjectMap(this.pages, this.depth), this.stride, this.output);
			this.sink.add(new Result(mask));
			// FALSE reports that a region was traced; TRUE reports that the point was rejected.
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}
}
