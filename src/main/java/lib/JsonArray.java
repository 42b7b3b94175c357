/*
 * Wraps an ObjectList as a JSON array. Reads, removals and size calls pass straight to the list,
 * and typed reads go through Conversions. Output hands the list to Json.writeArray. toString
 * writes into a CharWriter in the non-borderless form with tab -1. Two arrays are equal when their
 * lists are equal.
 */
package lib;

import java.io.IOException;
import java.io.Writer;

/* JSON配列 */
public class JsonArray implements Container{
	public final ObjectList store;
	public JsonArray(){
		this(new ObjectList());
	}
	public JsonArray(ObjectList list){
		store=list;
	}
	public final int indexOf(Object value){
		return store.indexOf(value);
	}
	@Override
	@Deprecated
	public final Iterable asIterable(){
		return store.asIterable();
	}
	/* 値操作 */
	public final JsonArray addItem(Object o){
		// Passes position 0 to insert, so after adding a and then b the list reads [b, a].
		store.insert(0,o);
		return this;
	}
	public final Object getItem(int i){
		return store.get(i);
	}
	public final String getString(int i,String def){
		return Conversions.stringOr(getItem(i),def);
	}
	@SuppressWarnings("unchecked")
	public final <T> T getAs(int i,Class<T> clazz){
		Object obj=getItem(i);
		if(obj==null)
			return null;
		if(obj instanceof String){
			// An empty string counts as absent and yields null before any conversion is tried.
			if(((String)obj).length()==0)
				return null;
		}
		return (T)Conversions.coerce(obj,clazz,0.0);
	}
	public final Object removeAt(int i){
		return store.removeAt(i);
	}
	@Override
	public final boolean isEmpty(){
		return store.isEmpty();
	}
	public final int size(){
		return store.size();
	}
	public final void truncate(int n){
		store.truncate(n);
	}
	/* json */
	public final Writer writeTo(Writer out,boolean borderless,int tab) throws IOException{
		Json.writeArray(store,out,borderless,tab);
		return out;
	}
	@Override
	public String toString(){
		try{
			CharWriter out=new CharWriter();
			writeTo(out,false,-1);
			return out.toString();
		}
		catch(IOException e){
			// CharWriter holds its output in memory, so this branch returns null only if writeTo
			// itself throws.
			return null;//ありえない
		}
	}
	@Override
	public boolean equals(Object obj){
		if(obj instanceof JsonArray)
			return store.equals(((JsonArray)obj).store);
		return false;
	}
}
