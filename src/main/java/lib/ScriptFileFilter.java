/*
 * Filter driven by a script file. It can copy itself, and it serializes file, type, settings and
 * values. On reading, it recompiles and evaluates the file to rebuild its engine. For type 105,
 * process hands the pixels to the script function "image", using the same region rules as the
 * native filter. Checked exceptions raised while reading are rethrown unchanged.
 */
package lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.Invocable;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public final class ScriptFileFilter extends ScriptOptionsFilter{
	public ScriptFileFilter(File file, int type, JsonObject settings, Invocable engine){
		super(file, type, settings, engine);
	}
	public ScriptFileFilter(){}
	
	private ScriptFileFilter(File file, JsonObject settings, Invocable engine, int type, Object[] values){
		super(file, settings, engine, type, values);
	}
	
	@Override public final Effect getBaseEffect(){
		// The copy shares the engine and settings but gets a cloned values array.
		return new ScriptFileFilter(file, settings, engine, type, (Object[]) ArrayUtils.cloneArray(values));
	}
	
	@Override public final void writeFields(DataWriter writer){
		writer.writeString(file.getAbsolutePath());
		writer.writeInt(type);
		writer.writeTable(settings);
		// All option values are written as one object.
		writer.writeObject(values);
	}
	
	@Override public final void readFields(DataReader reader, String path, File dataFile){
		try{
			// Only an instance without an engine may be filled by reading.
			if(engine != null) throw new UnsupportedOperationException();
			
			file = new File(reader.readString(-1));
			type = reader.readInt();
			settings = reader.readTable(new JsonObject(), -1, -1);
			values = (Object[]) reader.<Object[]>readObject(-1, -1);
			
			// The script is read as UTF-8, and try-with-resources closes the reader.
			try(InputStreamReader isreader = new InputStreamReader(new FileInputStream(file), "UTF-8")){
				// The engine is chosen by the file's extension and must implement Compilable, or
				// the cast throws ClassCastException.
				CompiledScript script = ((Compilable) (new ScriptEngineManager()).getEngineByExtension(PathUtils.getExtension(file.getName()))).compile(isreader);
				// Evaluating runs the top-level script so that "image" is defined before
				// invokeFunction calls it.
				script.eval();
				this.engine = (Invocable) script.getEngine();
			}
		}catch(Throwable ex){
			throw rethrow(ex);
		}
	}
	
	@Override public final BitmapFactory process(long timestamp, long frameId, BitmapFactory pixels, int length, int height, int[] boundadns){
		int[] buffer;
		// For any type other than 105, the pixels are returned untouched.
		if(type == 105){
			try{
				// With no bounds, the whole image is processed and copied back only if it is not
				// animated.
				if(boundadns == null){
					buffer = pixels.toPixels(null, true);
					engine.invokeFunction("image", timestamp, buffer, pixels.width(), 0, 0, pixels.width(), pixels.height(), values);
					if(!pixels.isAnimated()) pixels.fromArray(buffer);
				}else if(pixels.isAnimated()){
					buffer = pixels.toPixels(null, true);
					engine.invokeFunction("image", timestamp, buffer, pixels.width(), 0, 0, pixels.width(), pixels.height(), values);
				}else{
					// Same layout as the native filter: entries 0 and 1 give the origin, 8 and 9
					// the size of the compact region buffer.
					buffer = new int[boundadns[8] * boundadns[9]];
					pixels.convert(buffer, 0, boundadns[8], boundadns[0], boundadns[1], boundadns[8], boundadns[9]);
					engine.invokeFunction("image", timestamp, buffer, boundadns[8], 0, 0, boundadns[8], boundadns[9], values);
					pixels.fromPixels(buffer, boundadns[8], boundadns[0], boundadns[1], boundadns[8], boundadns[9]);
				}
			}catch(ScriptException | NoSuchMethodException ex){
				// Only the message is kept; the original exception is not attached as the cause.
				throw new RuntimeException(ex.getMessage());
			}
		}
		return pixels;
	}
	
	// Passes checked exceptions through unchanged without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T{
		throw (T) thrown;
	}
}
