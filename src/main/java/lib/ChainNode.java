/*
 * Doubly linked node holding a RenderedTextBlock value, tied to its NodeCursor owner at
 * construction.
 */
package lib;

public final class ChainNode{
	
	private ChainNode(final NodeCursor owner){this.owner=owner;}
	public ChainNode(final NodeCursor owner,byte ignored){this(owner);}
	private NodeCursor owner;
	
	public RenderedTextBlock value;
	public ChainNode prev;
	public ChainNode next;
}
