package lib;

/**
 * Smoothing filter
 */
public class SmoothingFilter extends SmoothingSettings
{
	
	/** Cache state */
	private int cachedWidth, cachedHeight;
	/** Cached pixels */
	private int[] cachedPixels;
	
	/**
	 * Apply the filter to a frame
	 */
	@Override
	public final BitmapFactory process(long clock, long duration, BitmapFactory input, int inX, int inY, int[] pad) 
    { 
		//Region origin
		int cx, cy;
		//Dimension buffers
		int width, height;
		//No region; use whole image
		if(null == pad) {cx = 0; cy = 0; width = input.width(); height = input.height();}
		//Region given
		else {cx = inX; cy = inY; width = pad[8]; height = pad[9];}
		//Determine current row length
		int w = input.width();
		//Get current frame
		int[] src;
		//Directly backed content
		if(input.isAnimated()) 
		{
			//Avoid copying from current frame
			src = input.toPixels(null, true);
			//Already have a previous frame
			if(null != this.cachedPixels && this.cachedWidth == w && this.cachedHeight == input.height()) 
			{
				//Copy pixels to cached image
				System.arraycopy(src, cy * w, this.cachedPixels, cy * w, height * w);
			}
			//No previous frame
			else 
			{
				//Store cached copy
				this.cachedPixels = src.clone();
				//Store dimensions
				this.cachedWidth = w;
				// The size is stored so a later frame of a different size reallocates the cache
				// instead of copying into a mismatched array.
				this.cachedHeight = input.height(); 
			}
		}
		//Generic image
		else 
		{
			//Create buffer
			src = new int[w * input.height()];
			//Create cache
			if(null == this.cachedPixels || this.cachedWidth != w || this.cachedHeight != input.height()) 
			{
				//Create buffer
				this.cachedPixels = src.clone();
				//Store dimensions
				cachedWidth = w;
				// The size is stored for the same reallocation check as in the animated branch.
				cachedHeight = input.height();
			}
			//Fill with new data
			input.convert(cachedPixels, 0, w, cx, cy, width, height);
		}
		//Zero strength uses a factor of one
		float factor = 0f == this.strength ? 1f : this.strength;
		//Value used for normalization
		int average;
		// A strength of 0 runs with factor 1. Each branch processes rows from cy + 1 to cy +
		// height - 1 and columns cx to cx + width - 1. The one-element result array receives the
		// average from the row task.
		switch(super.smoothingMode)
		{
		case SmoothingMode.CUBIC:
			{
				ImageEffects.drawBorder(src, w, cx, cy, width, height);
				float[] result = new float[1];
				LibUtils.parallelFor(cy + 1, cy + height - 1, 1, null, new SaliencyTask(w, cx, cx + width - 1, factor, src, result), this.cachedPixels, 0);
				// The cast truncates, so an average of 127.8 becomes 127.
				average = (int) result[0];
				break;
			}
		case SmoothingMode.GAUSSIAN:
			{
				ImageEffects.drawBorder(src, w, cx, cy, width, height);
				float[] result = new float[1];
				LibUtils.parallelFor(cy + 1, cy + height - 1, 1, null, new EdgeMapTask(w, cx, cx + width - 1, factor, src, result), this.cachedPixels, 0);
				average = (int) result[0];
				break;
			}
		// Any mode other than CUBIC and GAUSSIAN, LINEAR included, smooths linearly.
		default:
			{
				ImageEffects.drawBorder(src, w, cx, cy, width, height);
				int[] result = new int[1];
				LibUtils.parallelFor(cy + 1, cy + height - 1, 1, null, new ChromaSumTask(w, cx, cx + width - 1, factor, src, result), this.cachedPixels, 0);
				average = result[0];
				break;
			}
		}
		//Apply normalization
		if(0f == this.strength && super.smoothingMode < SmoothingMode.GAUSSIAN)
		{
			// Normalization runs only at strength 0 for LINEAR and CUBIC. An average of 200 gives
			// a scale of 1.275; an average of 0 gives Infinity rather than an exception.
			float scale = 255.0F / average;
			//Leftover pixels in a partial row
			int leftover = src.length % w;
			// Only whole rows are scaled: src.length / w of them.
			LibUtils.parallelFor(0, src.length / w, 1, new ScaleRgbFilter(w, src, scale, scale, scale));
		}
		//Write back if not directly backed
		if(!input.isAnimated()) {input.fromArray(src);}
		//Handle original bitmap
		return input;
	}
}
