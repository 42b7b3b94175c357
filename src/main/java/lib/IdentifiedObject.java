/*
 * Gives each instance a unique id from a shared atomic counter, starting at 1. Equality, hash code
 * and the ClassName_id string all use that id. matches delegates to accepts, and the position is
 * fixed at (0, 0).
 */
package lib;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class IdentifiedObject extends ObjectHolder implements ShapeFilter,PositionedItem {
	
	private static AtomicInteger nextId=new AtomicInteger(0);
	
	private int id=nextId.incrementAndGet();
	
	private int cachedIndex=-1;
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof IdentifiedObject))return false;
		IdentifiedObject cmp=(IdentifiedObject) obj;
		return cmp.id==id;
	}
	
	@Override
	public int hashCode() {
		return id;
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName()+'_'+id;
	}

	@Override
	final public boolean matches(int pos0, int pos1) {
		return accepts(pos0,pos1);
	}
	
	abstract public boolean accepts(int pos0, int pos1);

	@Override
	final public int getX() {return 0;}
	@Override
	final public int getY() {return 0;}
	
}
