/*
 * Final native-library filter. It can copy itself, and it serializes its state in a fixed field
 * order. Per frame, it runs the library's image function on the pixels when the type is 105.
 * getBaseEffect copies share the loaded library and settings but get their own values array.
 */
package lib;

import com.sun.jna.Native;

import java.io.File;

public final class NativeLibraryFilter extends NativeIntFilter{
	public NativeLibraryFilter(File file, int type, JsonObject settings, File dataFile){
		super(file, type, settings, dataFile);
	}
	public NativeLibraryFilter(){}
	
	private NativeLibraryFilter(File file, JsonObject settings, int type, int[] values, ImageLibrary library, File lib){
		super(file, settings, type, values, library, lib);
	}
	
	@Override public final Effect getBaseEffect(){
		// Cloning values keeps edits on the copy from changing this filter's options.
		return new NativeLibraryFilter(file, settings, type, (int[]) ArrayUtils.cloneArray(values), library, libraryFile);
	}
	
	@Override public final void writeFields(DataWriter writer){
		writer.writeString(file.getAbsolutePath());
		writer.writeInt(type);
		writer.writeTable(settings);
		// A null values array is written as a single -1 instead of an array.
		if(values == null) writer.writeInt(-1);
		else writer.writeIntArray(values, values.length);
		writer.writeString(libraryFile.getAbsolutePath());
	}
	
	@Override public final void readFields(DataReader reader, String path, File dataFile){
		// Only an instance without a loaded library, such as one from the no-argument constructor,
		// may be filled by reading.
		if(library != null) throw new UnsupportedOperationException();
		
		// The read order must match writeFields: path, type, settings, values, library path.
		file = new File(reader.readString(-1));
		type = reader.readInt();
		settings = reader.readTable(new JsonObject(), -1, -1);
		values = reader.readIntArray(-1);
		libraryFile = new File(reader.readString(-1));
		// The library is reloaded from the stored path.
		library = (ImageLibrary) Native.load(libraryFile.getAbsolutePath(), ImageLibrary.class);
	}
	
	@Override public final BitmapFactory process(long timestamp, long frameId, BitmapFactory pixels, int length, int height, int[] boundadns){
		int[] buffer;
		// For any type other than 105, the pixels are returned untouched.
		if(type == 105){
			// With no bounds, the whole image is processed; the result is copied back only when
			// the image is not animated.
			if(boundadns == null){
				buffer = pixels.toPixels(null, true);
				library.image(timestamp, buffer, pixels.width(), 0, 0, pixels.width(), pixels.height(), values);
				if(!pixels.isAnimated()) pixels.fromArray(buffer);
			}else if(pixels.isAnimated()){
				buffer = pixels.toPixels(null, true);
				library.image(timestamp, buffer, pixels.width(), 0, 0, pixels.width(), pixels.height(), values);
			}else{
				// Entries 0 and 1 give the region origin and entries 8 and 9 its width and height.
				// A 100x50 region uses a 5000-int buffer, which is processed and then copied back
				// to the same place.
				buffer = new int[boundadns[8] * boundadns[9]];
				pixels.convert(buffer, 0, boundadns[8], boundadns[0], boundadns[1], boundadns[8], boundadns[9]);
				library.image(timestamp, buffer, boundadns[8], 0, 0, boundadns[8], boundadns[9], values);
				pixels.fromPixels(buffer, boundadns[8], boundadns[0], boundadns[1], boundadns[8], boundadns[9]);
			}
		}
		return pixels;
	}
}
