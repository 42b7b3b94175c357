package lib;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Simple global for getting/storing values the program is expected to
 * remember between executions. Data is read from/written to
 * user.json in the config directory.
 *
 */
public final class UserSettings {
	
	/**
	 * Weak, so the JsonFile can be collected when unused; the next getInstance then makes a new
	 * one for user.json.
	 */
	private static WeakReference instance;
	public static JsonFile getInstance() {
		JsonFile file;
		if((file=instance==null?null:(JsonFile)instance.get())==null) {
			file=new JsonFile(
				new File(JsonConfigLoader.getConfigDirectory(),"user.json")
			);
			instance=new WeakReference<>(file);
		}
		return file;
	}
	
	public static Object get(Object default_value,String...keys) {
		return getInstance().getPath(default_value,keys);
	}
	
	/**
	 * Stores values to be reloaded when the program restarts.
	 */
	public static void store(Object obj1,String...keys) {
		JsonFile file=getInstance();
		file.setPath(obj1,keys);
		file.save(0);
		Class<?> cls;
		// detectEncoding runs only for non-null values that are not a String, a numeric type, a
		// JsonObject or a JsonArray.
		if(obj1!=null&&(cls=obj1.getClass())!=String.class&&!ArrayUtils.isNumericType(cls)
				&&cls!=JsonObject.class&&cls!=JsonArray.class)
			getInstance().detectEncoding();
	}
	
}
