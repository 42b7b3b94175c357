/*
 * Sends a key code and two origin values into a container's onAction as a probe. search remembers,
 * across calls, the node recorded in the probe's parent; when the handling node changes, or
 * nothing handles the probe, the previous node gets a second onAction with terminal set. push
 * sends a single terminal probe that carries a payload.
 */
package lib;

public final class Probe 
{
	public int    index;
	public Object payload;
	
	public boolean terminal;
	
	ToggleWidget    parent;
	
	private int originB;
	private int originC;
	public  int cost;
	public  int bound;
	
	/**
	 * Shared by every call to search; it is cleared when a search is not handled.
	 */
	private static ToggleWidget lastNode = null;
	
	private Probe()
	{
	}
	
	public static boolean search(final FocusContainer fc, final int code, final int originB, final int originC)
	{
		final Probe p = new Probe();
		p.cost = p.originB = originB;
		p.bound = p.originC = originC;
		p.index = code;		
		
		if (fc.onAction(p))
		{			
			if ((null != lastNode) && (lastNode != p.parent))
			{
				p.terminal = true;
				lastNode.onAction(p);
			}
			
			lastNode = p.parent;
			return true;
		}
		
		if ((null != lastNode) && (lastNode != p.parent))
		{
		    p.terminal = true;
		    lastNode.onAction(p);
		}
		
		lastNode = null;
		return false;	
	}
	
	public static boolean push(final FocusContainer fc, final int code, final Object dropContext, final int originB, final int originC)
	{
		final Probe p = new Probe();
		p.cost = p.originB   = originB;
		p.bound = p.originC  = originC;
		p.index   = code;
		p.payload = dropContext;
		p.terminal = true; 
		
		return fc.onAction(p);		
	}
}
