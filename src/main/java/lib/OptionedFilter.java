/*
 * Builds a fresh instance of the wrapped filter's class and fills its public OptionKey-annotated
 * fields from the settings options. The first key of each option entry is compared with the
 * annotation id as a string. The matching value is coerced to the field's type.
 */
package lib;

import java.lang.reflect.Field;

import javax.script.Invocable;

public final class OptionedFilter extends FilterWrapper{
	public OptionedFilter(Effect filter, JsonObject settings, Invocable script){
		super(filter, settings, script);
	}
	
	@Override public final Effect getBaseEffect() throws IllegalAccessException, InstantiationException{
		// The wrapped filter's class needs an accessible no-argument constructor.
		Effect effect = (Effect) filter.getClass().newInstance();
		
		JsonArray options = settings.getAs("options", JsonArray.class);
		
		for(Field field : effect.getClass().getFields()){
			OptionKey ok;
			if((ok = field.getAnnotation(OptionKey.class)) != null){
				final String key = String.valueOf(ok.id());
				
				// Entries are scanned from the end, so if an id appears twice the earliest entry
				// is set last and wins.
				for(int i = options.size(); --i >= 0;){
					JsonObject entry = options.getAs(i, JsonObject.class);
					String ekey;
					if(key.equals(ekey = (String) entry.asIterable().iterator().next())) field.set(effect, Conversions.coerce(entry.get(ekey), field.getType(), 0.0));
				}
			}
		}
		
		return effect;
	}
}
