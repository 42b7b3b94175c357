/*
 * Loads one JSON settings document and serves values from its named top-level sections. The first
 * successful loadConfig reads libjp.json from the working directory if it can be read, and
 * otherwise reads the classpath resource of that name. It keeps the parsed object in a static
 * cache that later calls reuse. lookupWithClass picks a section, then either reads a typed value
 * or, when update is set, removes the setting and converts the removed value. Failures are logged
 * and give null, or the caller's default.
 */
package lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/*
 * JSON設定ファイルのセクション単位ローディング
 * ファイル優先、リソースへのフォールバック付き設定値取得
 */
public class JsonConfigLoader{
	/**
	 * Resolved once, at class initialisation, against the working directory of the process.
	 */
	private static File configFile=new File("libjp.json").getAbsoluteFile();
	private static JsonObject cachedConfig;
	public static boolean canReadConfig(){
		return configFile.canRead();
	}
	public static File getConfigDirectory(){
		return configFile.getParentFile();
	}
	private static JsonObject loadConfig(Class cls,String name,String defaultName){
		try{
			if(cachedConfig==null){
				if(configFile.canRead()){
					ReaderCharInput stream=new ReaderCharInput(new FileInputStream(
							configFile),"UTF-8");
					try{
						cachedConfig=new JsonObject(stream);
					}
					finally{
						stream.close();
					}
				}
				else{
					InputStream in=cls.getResourceAsStream("/"+defaultName);
					// Nothing is cached when the resource is missing, so the next call tries to
					// load again.
					if(in==null)
						return null;
					ReaderCharInput stream=new ReaderCharInput(in,"UTF-8");
					try{
						cachedConfig=new JsonObject(stream);
					}
					finally{
						stream.close();
					}
				}
			}
			// A section that is not a JsonObject raises ClassCastException, which the catch below
			// logs before returning null.
			return (JsonObject)cachedConfig.get(name);
		}
		catch(Exception e){
			BaseLogger.log((byte)4,e);
			return null;
		}
	}
	public static Object lookupWithClass(Class cls,String name,
			String settingName,Class type,Object defaultValue,boolean update){
		// The fallback resource name is the file's own name, so the resource path becomes
		// "/libjp.json" at the classpath root.
		JsonObject section=loadConfig(cls,name,configFile.getName());
		if(section==null)
			return defaultValue;
		// Update mode takes the key out of the cached section, so a second lookup of the same
		// setting gets the default.
		if(update)
			return JsonObject.resolveValue(null,null,section.remove(
					settingName),type,defaultValue,false);
		return section.getTyped(settingName,type,defaultValue,true);
	}
	public static Object lookupOrDefault(String name,
			String settingName,Object defaultValue){
		// With no default to take a class from, the value is converted to String.
		if(defaultValue==null)
			return lookupWithClass(JsonConfigLoader.class,name,settingName,
					String.class,defaultValue,false);
		return lookupWithClass(JsonConfigLoader.class,name,settingName,
				defaultValue.getClass(),defaultValue,false);
	}
	public static Object lookup(String name,String settingName){
		return lookupWithClass(JsonConfigLoader.class,name,settingName,
				String.class,null,true);
	}
}
