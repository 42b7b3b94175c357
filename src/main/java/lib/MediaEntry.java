/*
 * Equality and hash code depend only on name and path, both compared null-safely. Entries with
 * different sizes or payloads but the same name and path are therefore equal, and toString yields
 * the name.
 */
package lib;

/**
 * Named media entry with a path, dimensions and a type specific payload.
 */
public class MediaEntry {

	private Object cache;
	private final Marker owner=null;

	
	public final String path;
	public final Object payload;
	public final String name;

	public final int width;
	public final int height;
	public final int depth;

	
	public MediaEntry(String name, String path, int width, int height, int depth, Object payload) {
		this.name=name;
		this.width=width;
		this.height=height;
		this.depth=depth;
		this.path=path;
		this.payload=payload;
		this.cache=null;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof MediaEntry)) return false;
		MediaEntry cmp=(MediaEntry)obj;
		Marker a=owner;
		Marker b=cmp.owner;
		if(!CharScanner.equalsNullSafe(name,cmp.name)) return false;
		if(!CharScanner.equalsNullSafe(path,cmp.path)) return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		return java.util.Objects.hash(name, path);
	}
	
	@Override
	public String toString() {
		return name;
	}

}
