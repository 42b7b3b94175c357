/*
 * Base for focus handlers. Static helpers give a widget's outer size and decide whether a widget
 * takes focus, and findChild hit-tests children. navigate moves focus through a container's
 * children by walking them backward or forward from a start widget and offering each to dispatch
 * until one accepts. Subclasses supply key handling and layout, and the attach and detach hooks do
 * nothing here.
 */
package lib;

public abstract class FocusHandler 
{
	/**
	 * A preferred width of zero or less passes through unchanged; otherwise the style's left and
	 * right offsets are added, so 100 with offsets 3 and 3 gives 106.
	 */
	protected static int getOuterX(final Widget widget)
	{
		return (widget.prefWidth <= 0) ? widget.prefWidth : widget.prefWidth + widget.style.getHorizontalOffset();
	}
	
	protected static int getOuterY(final Widget widget)
	{
		return (widget.prefHeight <= 0) ? widget.prefHeight : widget.prefHeight + widget.style.getVerticalOffset();		
	}
	
	/**
	 * Scans from the end, so later children take precedence over earlier ones at the same point;
	 * hidden children, such as the pages behind the shown one, are passed over.
	 */
	protected ToggleWidget findChild(final ArrayVector children, final int cx, final int cy)
	{
		final Chainable cvw = FocusContainer.identity(children);
			
		int ch = cvw.size();
		while (--ch >= 0)
		{
			ToggleWidget w = (ToggleWidget) cvw.get(ch);
			if (w.visible && WidgetUtils.isHit(w, cx, cy))
			{
				return w;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns false for a disabled, hidden or unfocusable widget so the caller moves on to the
	 * next one. A container answers through its checkState, and any other widget is made active
	 * and accepted.
	 */
	protected static boolean dispatch(final ToggleWidget widget, final int key, final boolean focus, final boolean repeat)
	{
		if (!widget.enabled || !widget.visible || !widget.canFocus())
		{
			return false;
		}    
	                                 
		if (widget instanceof FocusContainer)
		{
			return ((FocusContainer) widget).checkState(key, focus, repeat);
		}
	
    	widget.setActive(true);
    	return true;
	}
	
	public boolean navigate(final FocusContainer parent, final Chainable children, final int direction, final boolean focus, final boolean repeat, final ToggleWidget startFrom)
	{
		switch (direction)
		{
		// Directions 1 and 3 scan backward, starting just before startFrom, or at the last child
		// when startFrom is null or not among them; a direction not listed returns false.
		case 1: case 3:
		{
			final Chainable vw0 = FocusContainer.identity(children);
			int w = vw0.size();		 
					
			final int pos = (startFrom != null) ? vw0.indexOf(startFrom) : -1;
			if (pos >= 0)
			{
				w = pos;
			}
			
			while (--w >= 0)
			{
				if (dispatch((ToggleWidget) vw0.get(w), direction, focus, repeat))
				{
					return true;
				}
			}
				
			return false;
		}
			
		// Directions 2, 4 and 9 scan forward, starting just after startFrom, or at the first child
		// when startFrom is null or absent.
		case 2: case 4: case 9:
		{
			final Chainable vw = FocusContainer.identity(children);		
			
			int to   = -1;
			final int pos  = (startFrom != null) ? vw.indexOf(startFrom) : -1;			
			if (pos >= 0)
			{
			    to	= pos;
			}
			
			final int len = vw.size();
			while (++to < len)
			{
                if (dispatch((ToggleWidget) vw.get(to), direction, focus, repeat))
	            {
		            return true;
	            }    
             }
		          
			 return false;
		}
		}
		
		return false;
	}

	protected void onAttach(final Widget widget)
	{    
	}

	protected void onDetach()
	{
	}
	
	protected abstract boolean handleKey(final Renderer rc, final int direction, final int pressed, final int time, Widget context);
	protected abstract void    layout(final Renderer rc, final IntRect container, final ArrayVector children, final byte type);
}
