/*
 * Media entry tied to the provider that owns it; BlockWriter.openStream calls that owner to probe
 * bit depths and open writers.
 */
package lib;

public class Descriptor extends MediaEntry {
	final Tracked owner;
	
	public Descriptor(Tracked owner, String name, String id, int size, int dataStart, int duration, Object v) {
		super(name, id, size, dataStart, duration, v);
		this.owner = owner;
	}
	/**
	 * Two descriptors are equal only when they share the same owner instance and have null-safely
	 * equal name and path.
	 */
	public boolean equals(Object o) {
		if (o instanceof Descriptor) {
			Descriptor p = (Descriptor) o;
			return owner == p.owner
					&& CharScanner.equalsNullSafe(this.name, p.name)
					&& CharScanner.equalsNullSafe(this.path, p.path);
		}
		return false;
	}
}
