/*
 * FrameFilter is called for each point. It asks the replacer whether the pixel at that point
 * matches the index array. On a match it flushes the output vector, traces the connected region
 * from that point into a new ChunkedIntObjectMap, and appends a Result holding that map to
 * results. It returns FALSE after a match and TRUE otherwise.
 */
package lib;

public final class FrameFilter
	implements ResultCaller
{
	private final ColorKeyReplacer2 replacer;
	private final int[] indices;
	private final ArrayVector output;
	private final int chunkSize;
	private final int initialCapacity;
	private final boolean eightConnected;
	private final int x;
	private final int y;
	private final int w;
	private final int h;
	private final int queueCapacity;
	private final ArrayVector results;

	public FrameFilter(ColorKeyReplacer2 replacer, int[] indices, ArrayVector output, int x, int y, int w, int h, ArrayVector results)
	{
		this.replacer = replacer;
		this.indices = indices;
		this.output = output;
		// The chunk size, map and queue capacities, and eight-way connectivity are fixed here
		// rather than passed in.
		this.chunkSize = 2;
		this.initialCapacity = 32;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.eightConnected = true;
		this.queueCapacity = 32;
		this.results = results;
	}

	public final Object call(int arg0, Object arg1, Object arg2)
	{
		IntPoint point = (IntPoint)arg1;

		// call takes y first, then the index array, then x.
		if(((Boolean)this.replacer.call(point.getY(), this.indices, point.x)).booleanValue())
		{
			this.output.flush();
			ChunkedIntObjectMap map = new ChunkedIntObjectMap(this.chunkSize, this.initialCapacity);

			Processor.traceObjects(this.indices, this.x, this.y, this.w, this.h, this.replacer, point.x, point.getY(), this.eightConnected, map, this.queueCapacity, this.output);

			this.results.add(new Result(map));
			return Boolean.FALSE;
		}

		return Boolean.TRUE;
	}
}
