/*
 * Effect backed by a native library loaded through JNA and configured by JSON settings. The
 * settings carry an "options" array, and values holds one int per option in the same order, from
 * each option's "value" (default 0). Name, description, provider and hidden flag are read from the
 * settings. toText lists each option as "name: value". The effect is active when its type equals
 * the output id, or when a type 105 filter meets output 118.
 */
package lib;

import com.sun.jna.Native;

import java.io.File;

public class NativeFilterBase extends Effect{
	File file;
	int type;
	JsonObject settings;
	ImageLibrary library;
	int[] values;
	File libraryFile;

	public NativeFilterBase(File file, int type, JsonObject settings, File dataFile){
		this.file = file;
		this.libraryFile = dataFile;
		this.type = type;
		this.settings = settings;
		// The library is loaded during construction, so a load failure propagates out of the
		// constructor.
		this.library = (ImageLibrary) Native.load(libraryFile.getAbsolutePath(), ImageLibrary.class);
		
		JsonArray options = settings.getAs("options", JsonArray.class);
		
		this.values = new int[options.size()];
		
		for(int i = 0, n = options.size(); i < n;){
			// values[i] follows the order of the options array, which toText and the subclasses'
			// controls rely on.
			values[i] = options.getAs(i++, JsonObject.class).getInt("value", 0);
		}
	}
	public NativeFilterBase(){}
	
	/**
	 * Package-private constructor for copies: takes the given values array and the already loaded
	 * library as they are.
	 */
	NativeFilterBase(File file, JsonObject settings, int type, int[] values, ImageLibrary library, File dataFile){
		this.file = file;
		this.libraryFile = dataFile;
		this.type = type;
		this.settings = settings;
		this.values = values;
		this.library = library;
	}

	@Override public final String getName2(LocalizedResources resources){
		return settings.getString("name", "script");
	}
	
	@Override public final String getDescription(LocalizedResources resources){
		return settings.getString("description", "");
	}
	
	@Override public final boolean isHiddenEffect(){
		// The hidden flag comes from the "repeat" setting, with Boolean.FALSE as its default.
		return settings.getTyped("repeat", null, Boolean.FALSE, true);
	}
	
	@Override public final String getFirstLabel(LocalizedResources resources){
		return settings.getString("provider", "unknown");
	}
	
	@Override public final String getSecondLabel(LocalizedResources resources){
		// Uses the base Effect name, not the name from the settings.
		return super.getName2(resources);
	}
	
	@Override public final String toText(Environment env, LocalizedResources resources, TextBuffer textBuffer){
		super.toText(env, resources, textBuffer);
		
		// Separates the base text from the option lines.
		textBuffer.appendRepeated('\n', 1);
		
		JsonArray options = settings.getAs("options", JsonArray.class);
		
		for(int i = 0, l = options.size(); i < l;){
			JsonObject option = options.getAs(i++, JsonObject.class);
			textBuffer.appendString(option.getString("name", "value"));
			textBuffer.appendString(": ");
			textBuffer.appendInt(values[i - 1]);
			textBuffer.appendRepeated('\n', 1);
		}
		// Drops the last newline; with no options, this removes the separator added above.
		textBuffer.setLength(textBuffer.length - 1);
				
		return textBuffer.toString();
	}
	
	@Override public final int getTypeId(){
		return 10000005;
	}
	
	@Override public final boolean isActive(int outputId, Environment environment){
		// A type 105 filter is active for outputs 105 and 118, while a type 97 filter is active
		// only for output 97.
		if(type != outputId && (outputId != 118 || type != 105)) return false;
		return true;
	}
}
