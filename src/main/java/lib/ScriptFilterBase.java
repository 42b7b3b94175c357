/*
 * Base for script-driven effects configured by JSON settings. values holds one raw object per
 * entry of the "options" array, taken from each entry's "value". Name, description, provider and
 * hidden flag come from the settings. toText lists each option as "name: value". Activity follows
 * the same rule as the native base: matching type, or type 105 with output 118.
 */
package lib;

import java.io.File;

import javax.script.Invocable;

public class ScriptFilterBase extends Effect{
	File file;
	int type;
	JsonObject settings;
	Invocable engine;
	Object[] values;

	public ScriptFilterBase(File file, int type, JsonObject settings, Invocable engine){
		this.file = file;
		this.type = type;
		this.settings = settings;
		this.engine = engine;
		
		JsonArray options = settings.getAs("options", JsonArray.class);
		
		this.values = new Object[options.size()];
		
		for(int i = 0, n = options.size(); i < n;){
			// values[i] follows the order of the options array, which toText and the controls rely
			// on.
			values[i] = options.getAs(i++, JsonObject.class).get("value");
		}
	}
	public ScriptFilterBase(){}
	/**
	 * Package-private constructor for copies: takes the engine and the given values array as they
	 * are.
	 */
	ScriptFilterBase(File file, JsonObject settings, Invocable engine, int type, Object[] values){
		this.file = file;
		this.settings = settings;
		this.engine = engine;
		
		this.type = type;
		this.values = values;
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
		
		textBuffer.appendRepeated('\n', 1);
		
		JsonArray options = settings.getAs("options", JsonArray.class);
		
		for(int i = 0, l = options.size(); i < l;){
			JsonObject option = options.getAs(i++, JsonObject.class);
			textBuffer.appendString(option.getString("name", "value"));
			textBuffer.appendString(": ");
			// values is read at i - 1 because i was already advanced when the option was fetched.
			textBuffer.appendObject(values[i - 1]);
			textBuffer.appendRepeated('\n', 1);
		}
		// Drops the last newline; with no options, this removes the separator added before the
		// loop.
		textBuffer.setLength(textBuffer.length - 1);
		
		return textBuffer.toString();
	}
	
	@Override public final int getTypeId(){
		return 10000004;
	}
	
	@Override public final boolean isActive(int outputId, Environment environment){
		// A type 105 filter is active for outputs 105 and 118; any other type is active only for
		// its own id.
		if(type != outputId && (outputId != 118 || type != 105))
			return false;
		return true;
	}
}
