/*
 * Holds JSON key-value data in a Sequence store, which is an ObjectMap unless one is supplied.
 * Parsing constructors feed text to Json.parseObject, and output goes through Json.writeMap or
 * Json.toJson. Typed reads all pass through resolveValue, which converts with Conversions.coerce
 * and can write the converted value back. The class also implements Sequence: it casts Object keys
 * to String and routes writes through setValue, where a null value removes the key. putAll merges
 * nested objects and arrays deeply, while merge overwrites.
 */
package lib;

import java.io.File;
import java.io.Writer;
import java.util.Map;

//json形式のデータのkey-value部分（既定のデータはObjectMap）
public class JsonObject implements Sequence{
	public static String readFile(File f,JsonObject obj){
		return Json.parseFile(f,obj.store,true);
	}
	/**
	 * A null value gives dflt, or coerce(null, c) when there is no default. With no class given,
	 * dflt's class is the target. With update set, a null conversion removes the key, and a result
	 * of another class replaces the stored value, for example an Integer replacing a String. In
	 * that case obj must be non-null.
	 */
	public static Object resolveValue(JsonObject obj,String key,Object value,Class c,Object dflt,boolean update){
		if(value==null){
			if(dflt==null)
				return Conversions.coerce(null,c,0.0);
			return dflt;
		}
		if(c==null&&dflt!=null)
			c=dflt.getClass();
		Object converted=Conversions.coerce(value,c,0.0);
		if(update){
			if(converted==null)
				obj.setValue(key ,null);
			else if(value.getClass()!=converted.getClass())
				obj.setValue(key,converted);
		}
		return converted;
	}
	public final Sequence store;
	public JsonObject(){
		this((Sequence)null);
	}
	public JsonObject(Sequence map){
		if(map==null)
			store=new ObjectMap();
		else
			store=map;
	}
	/**
	 * Parses one object from the input into a new empty store.
	 */
	private JsonObject(PeekableCharInput in){
		this();
		Json.parseObject(in,store,null,false,true);
	}
	public JsonObject(String s){
		this(new StringCharInput(s));
	}
	public JsonObject(ReaderCharInput buf){
		this(new PeekingReader(buf));
	}
	@Override
	public final Iterable asIterable(){
		return store.asIterable();
	}
	/**
	 * copy passes false; setReversed passes the caller's flag on to the store.
	 */
	private JsonObject reversedCopy(boolean reversed){
		return new JsonObject(store.setReversed(reversed));
	}
	public final boolean containsKey(String key){
		return store.contains(key);
	}
	@Override
	public boolean equals(Object obj){
		if(obj instanceof JsonObject)
			return store.equals(((JsonObject)obj).store);
		return false;
	}
	/**
	 * A null key is rejected outright, and a null value deletes the key instead of storing null.
	 */
	private Object setValue(String key,Object value){
		if(key==null)
			throw new IllegalArgumentException();
		if(value==null)
			return store.remove(key);
		return store.swapValue(key,value);
	}
	public final JsonObject put(String key,Object value){
		setValue(key,value);
		return this;
	}
	private JsonObject mergeInto(JsonObject other){
		store.merge(other.store);
		return this;
	}
	/**
	 * An existing object merges into another object recursively, and an existing array gets the
	 * new array's items appended. Any other pair, or a missing key, is overwritten.
	 */
	private void putMerged(String key,Object value){
		Object obj;
		if((obj=get(key))!=null){
			if(obj instanceof JsonObject&&value instanceof JsonObject){
				((JsonObject)obj).putAll((JsonObject)value);
				return;
			}
			if(obj instanceof JsonArray&&value instanceof JsonArray){
				((JsonArray)obj).store.addAll(((JsonArray)value).store);
				return;
			}
		}
		put(key,value);
	}
	public final JsonObject putAll(JsonObject other){
		// An empty target has nothing to merge deeply, so the whole store is merged in one step.
		if(isEmpty())
			return mergeInto(other);
		// A Graph is walked by index, and each key is cast to String.
		if(other.store instanceof Graph){
			Graph map=(Graph)other.store;
			int i=0;
			for(int n=map.size();i<n;i++)
				putMerged((String)map.elementAt(i),map.valueAt(i));
			return this;
		}
		else{
			for(String key:(Iterable<String>)other.asIterable())
				putMerged(key,other.get(key));
			return this;
		}
	}
	//値取得
	public final Object get(String name){
		return store.lookup(name);
	}
	public final String getString(String name,String def){
		return Conversions.stringOr(get(name),def);
	}
	public final boolean getBoolean(String name){
		return Conversions.booleanOr(get(name),false);
	}
	public final int getInt(String name,int def){
		return Conversions.intOr(get(name),def);
	}
	//値取得フォールバック付き型判定付き
	@SuppressWarnings("unchecked")
	public final <T> T getTyped(String name,Class clazz,T fallback,boolean update){
		return (T)resolveValue(this,name,get(name),clazz,fallback,update);
	}
	//値取得型判定付き
	public final <T> T getAs(String name,Class<T> clazz){
		return getTyped(name,clazz,null,false);
	}
	//値取得[fallback,key1,key2,...,keyN]
	public final Object getPath(Object fallback,String...keys){
		JsonObject json=this;
		int last=keys.length-1;
		for(int i=0;i<last;i++)
			if((json=(JsonObject)json.get(keys[i]))==null)
				return fallback;
		return json.getTyped(keys[last],null,fallback,false);
	}
	public final JsonObject setPath(Object value,String...keys){
		JsonObject json=this;
		int last=keys.length-1;
		for(int i=0;i<last;i++){
			JsonObject tmp;
			// Missing intermediate objects are created and linked in, so setPath(v, "a", "b") on
			// {} gives {"a":{"b":v}}.
			if((tmp=(JsonObject)json.get(keys[i]))==null){
				tmp=new JsonObject();
				json.put(keys[i],tmp);
			}
			json=tmp;
		}
		return json.put(keys[last],value);
	}
	//値削除
	public final Object remove(String key){
		return store.remove(key);
	}
	@Override
	public final boolean isEmpty(){
		return store.isEmpty();
	}
	@Override
	public final int size(){
		return store.size();
	}
	public final Writer writeTo(Writer out,boolean borderless,int tab){
		Json.writeMap(store,out,borderless,tab);
		return out;
	}
	@Override
	public String toString(){
		return Json.toJson(store);
	}
	@Override
	public final Container2 copy(){
		return reversedCopy(false);
	}
	@Override
	public final Sequence setReversed(boolean f){
		return reversedCopy(f);
	}
	@Override
	public final Sequence asTable(){
		store.asTable();
		return this;
	}
	@Override
	public final Sequence merge(Sequence other){
		// Matrix rows are read from the last row to the first, and the cells in row r from
		// indexOf(r)-1 down to 0. When keys repeat, the cell read last wins.
		if(other instanceof Matrix){
			Matrix mat=(Matrix)other;
			int r=mat.capacity();
			while(--r>=0){
				int c=mat.indexOf(r);
				while(--c>=0)
					setValue((String)mat.getRange(r,c),mat.cell(r,c));
			}
			return this;
		}
		else if(other instanceof Graph){
			Graph map=(Graph)other;
			int i=0;
			for(int n=map.size();i<n;i++)
				setValue((String)map.elementAt(i),map.valueAt(i));
			return this;
		}
		else if(other instanceof ListMap){
			for(Pair entry:(Iterable<Pair>)((ListMap)other).entrySet())
				setValue((String)entry.first,entry.second);
			return this;
		}
		else{
			// Any other type is cast to Tree, so an unrelated Sequence raises ClassCastException.
			for(Object entry_:(Iterable)((Tree)other).entrySet()){
				Map.Entry entry=(Map.Entry)entry_;
				setValue((String)entry.getKey(),entry.getValue());
			}
			return this;
		}
	}
	@Override
	public final Object[] toArray2(Object[] ary){
		// The given array must be a String[], or the cast fails.
		return store.toArray2((String[])ary);
	}
	@Override
	public final Object lookup(Object key){
		return get((String)key);
	}
	@Override
	public final boolean contains(Object key){
		return containsKey((String)key);
	}
	@Override
	public final Object swapValue(Object key,Object value){
		return setValue((String)key,value);
	}
	@Override
	public final Object remove(Object key){
		return remove((String)key);
	}
	@Override
	public final Container2 with(Object key,Object value){
		return put((String)key,value);
	}
	@Override
	public final Sequence putEntry(Object key,Object value){
		return put((String)key,value);
	}
}
