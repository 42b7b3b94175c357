package lib;

/**
 * Cursor over a chain of ChainNode; current is null once the end is passed.
 */
public final class NodeCursor{
	public int count=0;
	
	
	public ChainNode head;
	public ChainNode tail;
	/**
	 * advance() needs current non-null, or it throws NullPointerException.
	 */
	public ChainNode current;
	
	/**
	 * Resets the cursor to the beginning.
	 */
	public final void reset() {current=head;}
	
	/**
	 * Moves the cursor to the next node in the list.
	 */
	public final void advance(){current=current.next;}
	
	/**
	 * Indicates whether or not the cursor has been advanced to the end of the list.
	 * @return true if the cursor has reached the end of the list.
	 */
	public final boolean atEnd(){if(current==null)return true;return false;}
	
}
