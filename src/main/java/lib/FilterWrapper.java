/*
 * Effect that delegates type id, activity and hidden flag to a wrapped filter. Its name,
 * description and provider label come instead from the JSON settings, falling back to "script", ""
 * and "unknown". The second label is a localized resource string.
 */
package lib;

import javax.script.Invocable;

public class FilterWrapper extends Effect{
	final Effect filter;
	final JsonObject settings;
	private Invocable script;
	
	public FilterWrapper(Effect filter, JsonObject settings, Invocable script){
		this.filter = filter;
		this.settings = settings;
		this.script = script;
	}
	
	@Override public final int getTypeId(){
		// Reports the wrapped filter's type id rather than one of its own.
		return getTypeIdOf(filter);
	}
	
	@Override public final boolean isActive(int outputId, Environment env){
		return isEffectActive(filter, outputId, env);
	}
	
	@Override public final String getName2(LocalizedResources resources){
		return settings.getString("name", "script");
	}
	
	@Override public final String getDescription(LocalizedResources resources){
		return settings.getString("description", "");
	}
	
	@Override public final boolean isHiddenEffect(){
		return isEffectHidden(filter);
	}
	
	@Override public final boolean isImageBased(){
		// Always false, whatever the wrapped filter reports.
		return false;
	}
	
	@Override public final String getFirstLabel(LocalizedResources resources){
		return settings.getString("provider", "unknown");
	}
	
	@Override public final String getSecondLabel(LocalizedResources resources){
		return resources.getString(10000004, null);
	}
}
