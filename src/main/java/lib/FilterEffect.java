package lib;

/**
 * Region filter effect
 */
public class FilterEffect extends FilterSettings
{
	
	/** Kernel bounds */
	private final IntRect filterBuffer = new IntRect();
	/** Cached pixels */
	private int[] cachedPixels;

	/**
	 * Clear cache
	 */
	@Override
	public final void syncControls(Cell dock, Environment meta, MessageController handler, boolean start) 
	{
		//Mark caches invalid
		this.cachedPixels = null;
		//Default handling
		super.syncControls(dock, meta, handler, start);
	}
	
	/**
	 * Apply the effect to a frame
	 */
	@Override
	public final BitmapFactory process(long clock, long duration, BitmapFactory input, int inX, int inY, int[] pad) 
    { 
		//Check disabled state
		if(null == pad) {return input;}
		//Execute
		BitmapFactory dst = null;
		//Select mode
		switch(super.mode)
		{
		// A null pad returns input unchanged; pad[8] and pad[9] give the region width and height.
		// The kernel size is computed once and kept until syncControls clears cachedPixels, so
		// changed bounds apply only after that.
		case FilterMode.NORMAL:
			//Build kernel
			if(null == this.cachedPixels)
			{
				//Snapshot parameters
				int left = this.left, top = this.top, right = this.right, bottom = this.bottom, innerLeft = this.innerLeft, innerTop = this.innerTop, innerRight = this.innerRight, innerBottom = this.innerBottom;
				//Setup kernel bounds
				this.filterBuffer.setX(MathUtil.max(MathUtil.min(left, right, innerLeft), innerRight));
				this.filterBuffer.setY(MathUtil.max(MathUtil.min(top, bottom, innerTop), innerBottom));
				// The kernel spans twice each bound; an x of 5 gives width 10.
				this.filterBuffer.setWidth(filterBuffer.x << 1);
				this.filterBuffer.setHeight(filterBuffer.getY() << 1);
				//Create cache
				this.cachedPixels = new int[this.filterBuffer.width * this.filterBuffer.height];
			}
			//Scale region into cache
			ColorSearch.scaleMipmapped((input.getChannels() != 0), null, input.toPixels(null, true), input.width(), inX, inY, pad[8], pad[9], cachedPixels, filterBuffer.width, filterBuffer.width, filterBuffer.height);
			//Allocate output
			dst = BitmapFactory.create(MathUtil.max(pad[8], this.filterBuffer.x), MathUtil.max(pad[9], this.filterBuffer.getY()), input.getChannels(), true);
			// The warp writes into h; it becomes the bitmap's backing only for bitmaps that are
			// not animated.
			int[] h = dst.toPixels(null, false);
			//Apply filter
			AffineTransform2.warp
			(
					this.cachedPixels, this.filterBuffer.width,
					this.filterBuffer.width, this.filterBuffer.height, this.filterBuffer.width, this.filterBuffer.width, this.filterBuffer.height, this.filterBuffer.height,
					this.left, this.top, this.innerLeft, this.innerTop, this.innerRight, this.innerBottom, this.right, this.bottom,
					h, dst.width(), 0, 0, true
			);
			//Set backing
			if(!dst.isAnimated()) dst.fromArray(h);
			//Restore container
			break;
		// At origin 0,0 the input itself is filtered; otherwise a cropped copy is. cachedPixels is
		// replaced by a fresh clone on every frame.
		case FilterMode.EXTENDED:
			//No position
			if(inX == 0 && inY == 0) dst = input;
			//Clip coordinates
			else dst = ImageFilters.crop(input, inX, inY, pad[8], pad[9]);
			//Default
			int[] v = dst.toPixels(null, true); this.cachedPixels = v.clone();
			//Apply filter
			AffineTransform2.warp
			(
					this.cachedPixels, dst.width(),
					0, 0, pad[8], pad[8], pad[9], pad[9],
					this.left, this.top, this.innerLeft, this.innerTop, this.innerRight, this.innerBottom, this.right, this.bottom,
					v, dst.width(), pad[8], pad[9], false
			);
			//Set backing
			if(!dst.isAnimated()) dst.fromArray(v);
			//Restore container
			break;
		//Unknown mode
		default:
			// Only NORMAL and EXTENDED are handled; any other mode throws.
			throw new IllegalArgumentException(String.valueOf(super.mode));
		}
		//Return output container
		return dst;
	}
}
