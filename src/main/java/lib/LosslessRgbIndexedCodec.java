package lib;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Locale;
import java.util.zip.DataFormatException;

/**
 * Decoder for lossless indexed RGB and ARGB video
 */
public final class LosslessRgbIndexedCodec extends DefaultEmptyCallbacks
{
	/**
	 * File extension mapping
	 * @param extension
	 * @return pixel format, or null if the extension is not supported
	 */
	public static String toPixelFormat(String extension)
	{
		// The extension is compared without regard to case, so "V2PLFN" and "v2plfn" both map to
		// rgb; the same name with a trailing A maps to argb.
		if(CharScanner.equalsIgnoreCase("v2pLFN".toLowerCase(Locale.ENGLISH), extension))
			return "rgb";
		if(CharScanner.equalsIgnoreCase("v2pLFNA".toLowerCase(Locale.ENGLISH), extension))
			return "argb";
		// Any other extension, including one with no match at all, gives null.
		return null;
	}
	
	/**
	 * Check if a file is supported
	 */
	public static boolean isSupportedFormat(String format)
	{
		// A path is supported only when its extension maps to a pixel format.
		return null != toPixelFormat(PathUtils.getExtension(format));
	}
	
	/**
	 * Backing reader used to access individual frames
	 */
	public final CompressedArchiveReader reader;
	
	/**
	 * Reusable frame buffer for passing between decoders
	 */
	private final FrameBuffer frame = new FrameBuffer();
	/**
	 * Time scale factor
	 */
	private final int timeScale;
	
	/**
	 * Frame dimensions
	 */
	private int width, height;
	/**
	 * Backing buffer used to hold frame colors
	 */
	private int[] pixels;
		
	/**
	 * Temp buffer used only during resize
	 */
	private int[] frameData;
	
	/**
	 * Backing image buffers used to transfer converted pixels
	 */
	private Buffer[] buffers, spareBuffers;
	/**
	 * Whether to use 1st or 2nd buffer for current frame
	 */
	private volatile boolean useFirstBuffer = true;
	/**
	 * State for filtering algorithm (if applicable)
	 */
	private int[] filterState = null;
	/**
	 * Filter mode
	 */
	private int filterMode = 1;
	
	/**
	 * Construct a new reader from the given file
	 * @param file The file to read from
	 */
	public LosslessRgbIndexedCodec(String file)
	{
		// Files the reader reports as compressed are read through ZstdDecompressor; all others are
		// read directly.
		reader = CompressedArchiveReader.isCompressedFile(file) ? new CompressedArchiveReader(file, new ZstdDecompressor()) : new CompressedArchiveReader(file);
		//Preallocate image buffer
		this.pixels = new int[this.reader.width * this.reader.height];
		//Copy frame size
		this.setSize(this.reader.width, this.reader.height);
		//Time scale
		this.timeScale = 1000;
	}
	
	@Override
	public final void reset() 
	{
		//Decode a frame and then rewind
		this.configure(false, true, true, false, false);
		// Decoding a frame advances position when frames remain, so the rewind to the first page
		// must come after it.
		this.reader.position = 0;
	}
	
	@Override
	public final void release() 
	{
		//Close main reader
		this.reader.close();
	}

	@Override
	public final int getOffset() 
	{
		return 0;
	}
	
	@Override
	public final int getValueAt(int index) 
	{
		return 0;
	}
	
	@Override
	public final boolean isValid() 
	{
		return true;
	}

	@Override
	public final int sizeOf(int stream) 
	{
		// The level is always negative; for example, a lastValue of 4 gives -260.
		return 0 - (256 + this.reader.lastValue);
	}
	
	@Override
	public final String labelOf(int stream) 
	{
		// getFormatName, getDescription and getPixelFormat all test the same flag, so the name,
		// text and format always agree.
		return this.reader.hasExtendedFlag() ? "v2pLFNA" : "v2pLFN";
	}
	
	@Override
	public final String typeOf(int stream) 
	{
		return this.reader.hasExtendedFlag() ? "lossless ARGB indexed video only" : "lossless RGB indexed video only";
	}

	@Override
	public final String formatKey(int stream) 
	{
		return this.reader.hasExtendedFlag() ? "argb" : "rgb";
	}
		
	@Override
	public final int getIndex()
	{
		// There is exactly one stream, and the stream argument is ignored by every getter here.
		return 1;
	}
	
	@Override
	public final long adjustLong(long time)
	{
		//Seek to last frame
		int savePos = this.reader.position;
		// This moves to the last page for the measurement and restores savePos afterwards, so the
		// playback position is unchanged. At the last page the added length is reader.scale. For
		// example, a last offset of 40 with scale 1 gives 41, and time 2000 returns 82.
		this.reader.position = this.reader.getPageCount() - 1;
		//Add the length of the last entry
		long loopPause = this.reader.getCurrentOffset() + (this.reader.position >= this.reader.getPageCount() - 1 ? (long) this.reader.scale : ((Long) this.reader.index.elementAt(this.reader.position + 1)).longValue() - ((Long) this.reader.index.elementAt(this.reader.position)).longValue());
		//Rewind
		this.reader.position = savePos;
		//Scale duration
		return loopPause * time / this.timeScale;
	}
	
	@Override
	public final IntSize mergeWith(IntSize target, int stream)
	{
		return target.setSize(this.reader.width, this.reader.height);
	}
	
	@Override
	public final int mapIndex(int stream)
	{
		return 25;
	}
	
	@Override
	public final double scaleOf(int stream)
	{
		return this.reader.scale;
	}
	
	@Override
	public synchronized final void setSize(int width, int height) 
	{
		// This is synchronized with configure so a frame is never written into buffers while they
		// are being replaced.
		this.width = width; this.height = height;
		
		//Initialize frame
		((FrameBuffer)this.frame).video = ((FrameBuffer)this.frame).audio = null;
		((FrameBuffer)this.frame).depth = 4; ((FrameBuffer)this.frame).bitsPerChannel = 8;
		((FrameBuffer)this.frame).width = this.width; ((FrameBuffer)this.frame).height = this.height;
		((FrameBuffer)this.frame).stride = (this.width * ((FrameBuffer)this.frame).depth); 
		
		//Reallocate such that same number of pixels can fit, but stride does not matter
		this.frameData = new int[width * height];
		
		//Discard old buffer
		this.buffers = this.spareBuffers = null;
		
		//Allocate primary buffer
		this.buffers = new Buffer[1];
		// Each int pixel takes 4 bytes; 320x240 is 76800 pixels, which needs 307200 bytes.
		for(int a = 0; a < this.buffers.length; a++) {this.buffers[a] = ByteBuffer.allocate(this.frameData.length << 2);}
		
		//Allocate spare buffer of the same size
		this.spareBuffers = new Buffer[this.buffers.length]; 
		{this.spareBuffers[0] = ByteBuffer.allocate(this.buffers[0].capacity());}
	}
	
	@Override
	public final int getWidth()
	{
		return this.width;
	}
	
	@Override
	public final int getHeight()
	{
		return this.height;
	}
	
	@Override
	public final void setWidth(int filterType) 
	{
		//Switch on selected filter
		filterMode:switch(filterType)
		{
		//Other filters
		default:
			// Unlisted filter types get mode 2. configure uses nearest scaling only for mode 1, so
			// modes 2 and 3 both scale filtered.
			this.filterMode = 2;
			break filterMode;
		case 4:
		case 256:
		case 512:
			this.filterMode = 3;
			break filterMode;
		case 16:
		case 32:
			this.filterMode = 1;
			break filterMode;
		}
	}
	
	/**
	 * Time is divided by timeScale 1000 with truncation, so 2500 seeks to offset 2.
	 */
	@Override
	public synchronized final void setDuration(long time) 
	{
		//Seek to specified frame
		this.reader.seekToOffset(time / this.timeScale);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final long getDuration()
	{
		//At start; no previous frame
		if(this.reader.position == 0) {return 0L;}
		//Get last pre-seek frame
		return this.reader.getEntryOffset(this.reader.position - 1) * this.timeScale;
	}
	
	@Override
	public final void applyOption(boolean reverse, int parent, ArrayMap traits) 
	{
		//Get level
		int level = this.sizeOf(0);
		//Compute codec name
		String codecName = this.labelOf(level);
		// With no traits, a new entry is made at level; otherwise an entry with the same codec
		// name is moved to level. If no name matches, nothing is changed.
		Chainable pane = null; Quadruple effect;
		//Check for existing options
		if(traits.isEmpty())
		{
			//Create option list
			pane = new ObjectList();
			//Add default entry
			pane.add(effect = new Quadruple(null, null, Boolean.FALSE, null));
			//Add and link to it
			traits.patch(level, new Pair(codecName, pane));
		}
		else
		{
			//Check for existing option
			findExtraOps: for(int z = 0, l = traits.size(); z < l; z++)
			{
				//Got one
				if(codecName.equals(((Pair)traits.valueAt(z)).first))
				{
					//Remove from current place
					Pair ops = (Pair)traits.removeAt(z);
					//Add back at level
					traits.patch(level, ops);
					//Get option effects
					pane = (Chainable)ops.second;
					//Done
					break findExtraOps;
				}
			}
			//No matching options
			if(null == pane) {return;}
		}
		//Update option entry
		(effect = (Quadruple)pane.peek()).second = this.typeOf(level);
		// The entry is marked active and its fourth field is cleared on every call.
		effect.third = Boolean.TRUE;
		effect.fourth = null;
	}
	
	/**
	 * Returns null once position reaches the page count. Position advances only when fullFrame is
	 * true. Frames alternate between spareBuffers and buffers, so the buffer handed out by the
	 * previous call is not overwritten by this one.
	 */
	@Override
	public final synchronized FrameBuffer configure(boolean discard, boolean fullFrame, boolean process, boolean forward, boolean handled) 
	{
		try
		{
		 //End of stream
		if(this.reader.position >= this.reader.getPageCount()) {return null;}
		//Frame data requested
		if(fullFrame)
		{
			//Record frame timestamp
			frame.timestamp = this.reader.getCurrentOffset() * this.timeScale;
			//Decode frame
			try {this.pixels = this.reader.decodeRow(this.pixels);}
			catch(DataFormatException dfe) {throw new IOException(dfe);}
			//Toggle draw buffer between 1st and 2nd sets of images
			if(this.useFirstBuffer) {((FrameBuffer)this.frame).video = this.spareBuffers; this.useFirstBuffer = false;}
			else {((FrameBuffer)this.frame).video = this.buffers; this.useFirstBuffer = true;}
			//Read out as RGB
			IntBuffer arr = ((ByteBuffer)((FrameBuffer)this.frame).video[0]).asIntBuffer(); arr.position(0);
			//Same size
			if(this.width == this.reader.width && this.height == this.reader.height)
			{
				//Send frame as-is
				arr.put(this.pixels); 
			}
			//Resize requested
			else if(process)
			{
				//Simple scale
				if(this.filterMode == 1)
					{ColorSearch.scaleNearest(this.pixels, this.reader.width, 0, 0, this.reader.width, this.reader.height, this.frameData, this.width, 0, 0, this.width, this.height);}
				//Filter scale
				else
				{
					//Scale with correct color mode
					this.filterState = ColorSearch.scaleMipmapped(((FrameBuffer)this.frame).depth == 4, this.filterState, this.pixels, this.reader.width, 0, 0, this.reader.width, this.reader.height, this.frameData, this.width, this.width, this.height);
					
				}
				//Add to buffer
				arr.put(this.frameData);
			}
			
			//Move to next frame
			this.reader.position++;
		}
		//No frame data requested
		else {((FrameBuffer)this.frame).video = null;}
		//Return frame
		return this.frame;
		}
		catch(Throwable t)
		{
			// Any throwable, including the IOException that wraps a DataFormatException, leaves
			// unchecked through rethrow.
			throw rethrow(t);
		}
	}
	
	/**
	 * Rethrow any throwable without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// After erasure the cast does nothing at runtime, so the original throwable escapes
		// unchanged; the return type lets callers write "throw rethrow(t)".
		throw (T) thrown;
	}
}
