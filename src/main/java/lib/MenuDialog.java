/*
 * A popup that shows a title, a message and one button per option; each button's ChoiceHandler
 * closes the dialog and reports the chosen index to a listener. showAt adds the dialog as the last
 * child of the anchor's host container, hands focus to a child action or to the dialog, and
 * triggers layout. layoutContent fits the content into the available area and places it beside the
 * anchor by the alignment setting, falling back to centring. isEnabled, checkState and isLocked
 * always return true, and letters or digits jump to the matching option.
 */
package lib;

public class MenuDialog extends ScrollPanel
{
	/**
	 * Set by showAt from byEscape; when true, an event of type 4 outside the dialog's bounds
	 * closes it.
	 */
	private boolean closeOnEscape = false;
	
	/**
	 * While true, clipChild on this dialog does nothing; layoutContent holds it true during its
	 * own layout pass.
	 */
	private boolean closed;
	
	/**
	 * 0 places the dialog right of the anchor and 1 left of it; any other value centres it. See
	 * layoutContent.
	 */
	private int    alignment;
	private Widget anchor;
	
	private static MenuDialog createMenu(final String title, final String message)
	{
		final MenuDialog menu = new MenuDialog();
		
		final TextLabel titleBox = new TextLabel();
		titleBox.setText(title, true, true).withAlignment(2); 
		// The title uses the menu's border color as foreground and its border shadow color as
		// background.
		titleBox.style.setNormalColors(menu.style.borderColor, menu.style.borderColorShadow);
		
		final TextLabel info = new PlainTextBoxButton().setText(message, true, true);
		info.style.setMargin(5, 10, 10, 10, true); // top, bottom, left, right
		
		menu.add(titleBox, -1).add(info, -1);
		
		return menu;
	}

	public static MenuDialog createWithTitle(final String title, final String message, final String nameOfOk)
	{
		final MenuDialog dlg = createMenu(title, message);
		
		final TextButton ok = new TextButton();
		ok.setText(nameOfOk, true, true).withAlignment(2);
		// No handler is set, so pressing this button only closes the dialog.
		final ChoiceHandler ropt = new ChoiceHandler(); 
		ok.createItem(ropt, dlg);
		
		dlg.add(ok, -1);
		
		return dlg;
	}
	
	public static MenuDialog createWithItems(final String title, final String message, final Listener listener, final Object context, final String... options)
	{
		final MenuDialog dlg = createMenu(title, message);
		
		final int len = options.length;
				
		// Each button gets its own ChoiceHandler holding its position i, so the listener can tell
		// options apart by index; all of them share context.
		for (int i = 0; i < len; ++i)
		{
			final TextButton item = new TextButton();
			item.setText(options[i], true, true).withAlignment(2);
			final ChoiceHandler choice = new ChoiceHandler();
			choice.handler = listener;
			choice.data = context;
			choice.index = i;
			item.createItem(choice, dlg);
			dlg.add(item, -1);
		}
		
		return dlg;
	}
	
	/**
	 * A question over root: each option goes to listener with its index, and open shows it with
	 * the object the answer is about.
	 */
	public static MenuDialog confirm(final Cell root, final String message, final Listener listener, final String title, final String... options)
	{
		final MenuDialog dlg = createWithItems(title, message, listener, null, options);
		// Kept so that open can show the dialog over root later.
		dlg.anchor = root;
		return dlg;
	}

	/** Shows the dialog over its anchor; the listener receives context with the chosen option. */
	public final void open(final Object context)
	{
		// Overwrites the data of every ChoiceHandler behind an Action child, so a dialog built
		// once can be reopened for another object.
		for (int i = childCount(); --i >= 0;)
		{
			if (childAt(i) instanceof Action && ((Action) childAt(i)).listener instanceof ChoiceHandler)
				((ChoiceHandler) ((Action) childAt(i)).listener).data = context;
		}
		// Key 0 offers the first child to activate, alignment 0 prefers the right side, and
		// closeOnEscape is turned on.
		showAt(anchor, 0, 0, true);
	}

	public MenuDialog()
	{
		setName("DialogMenu");		
		layout = new FlowLayout((byte) 19);
	}

	@Override
	public final Cell add(final Widget child, final int pos)
	{
		// Each child is renamed as the dialog's label, a dot and the child's own label.
		child.setName(this.getLabel() + "." + child.getLabel());
		return super.add(child, pos);
	}
	
	@Override
	protected final Style createStyle()
	{
		// setColors skips values equal to 0x123456, so only the normal and selected backgrounds
		// are set here.
		return super.createStyle().setPadding(1, 1, 1, 1, false).setBorder(0, 0xff000000, 0xffcccccc).setColors(0x123456, 0xfff2f1f0, 0x123456, 0xfff2f1f0, 0x123456, 0x123456);
	}
	
	@Override
	protected final boolean containsPoint(int x, final int y)
	{
		// Every point counts as inside, so hit tests land on the dialog; dispatchEvent uses
		// super.containsPoint for the real bounds check.
		return true;
	}
		
	@Override
	public final boolean isEnabled(final int code)
	{
		// The superclass still runs, but its answer is replaced by true.
		super.isEnabled(code);
		return true; 
	}

	@Override
	public final boolean checkState(final int mask, final boolean strict, final boolean shift)
	{
		super.checkState(mask, strict, shift);
		return true;
	}
	
	@Override
	public final boolean isLocked(final int code)
	{
		// Once the superclass declines, a letter or digit activates the first focusable labelled
		// toggle whose text starts with it, ignoring case. With items Open, Save and Stop,
		// pressing 'S' activates Save. The code counts as handled even when nothing matches.
		if (super.isLocked(code))
		{
			return true;
		}
		
		if (CharClasses.isAsciiLetter(code) || CharClasses.isAsciiDigit(code))
		{
			final int len = childCount();
			final char prefix = Conversions.toLowerAscii((char) code);
		
			for (int i = 0; i < len; ++i)
			{
				final Widget w = childAt(i);
							
				if ((w instanceof ToggleWidget) && (w instanceof Label))
				{
					final ToggleWidget toggle = (ToggleWidget) childAt(i);
					if (toggle.isFocusable())
					{
						final String str = ((Label) toggle).getText();
						if (!CharScanner.isNullOrEmpty(str) && (Conversions.toLowerAscii(str.charAt(0)) == prefix))
						{
							toggle.setActive(true);
							break;
						}
					}
				}
			}
		}
				
		return true;
	}
	
	/**
	 * Depth-first search for the first Action, here or in nested containers, whose tryActivate
	 * succeeds. It stops at the first success and returns false if none accepts.
	 */
	private boolean contains(final FocusContainer c)
	{
		final int len = c.childCount();
		for (int i = 0; i < len; ++i)
		{
			if (c.childAt(i) instanceof Action)
			{
				if (((Action) c.childAt(i)).tryActivate())
				{
					return true;
				}
			}
			else if (c.childAt(i) instanceof FocusContainer)
			{
				if (contains((FocusContainer) c.childAt(i)))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	@Override
	public final boolean dispatchEvent(final int type, final int code, final int time, int x, int y)
	{
		if (super.dispatchEvent(type, code, time , x, y))
		{
			return true;
		}
		
		// The point is shifted by the layout origin before the bounds test.
		if ((4 == type) && closeOnEscape)
		{
			x += layoutBounds.x;
			y += layoutBounds.getY();
								
			if (!super.containsPoint(x, y))
			{
			    close(true);
			}
		}

		return false;
	}
	
	@Override
	protected final void clipChild(final Widget child, final IntRect area)
	{
		if (closed)
		{
			return;
		}
			
		super.clipChild(child, area);
	}
		
	@Override
	protected final void layoutContent(final boolean bSoft, final Renderer rc, final IntRect abn, final byte halign, final byte valign, int scrollX, int scrollY)
	{
		// The parent's clip is handed the old bounds first, and closed stays true until the new
		// position is set.
		closed = true;
		
		final Cell parent = WidgetUtils.getAncestor(this, 1);
		parent.clipChild(this, new IntRect(this.bounds.x, this.bounds.getY(), this.bounds.width, this.bounds.height));
			
		// w and h keep the full area for placement, while abn is narrowed with applyPercent at 80
		// before the content is laid out.
		final int w = abn.width, h = abn.height;		
		abn.setWidth(LibUtils.applyPercent(w, 80));
		abn.setHeight(LibUtils.applyPercent(h, 80));		
		super.layoutContent(bSoft, rc, abn, (byte) 1, (byte) 1, scrollX, scrollY); 
		
		final int anchorX = anchor.getScreenX();
		final int anchorY = anchor.getScreenY();
		
		// The dialog's bottom is aligned with the anchor's bottom; if that goes above 0, its top
		// is aligned with the anchor's top instead, and if that overflows h it is centred. With
		// the anchor at y 20, height 30 and the dialog 100 tall, 20 + 30 - 100 = -50, so ay
		// becomes 20.
		int ay = (anchorY + anchor.bounds.height - abn.height);
		if (ay < 0)
		{
            ay = anchorY;
			if (ay + abn.height > h)
			{
				ay = (h - abn.height) / 2;
			}
		}
		
		int ax;
		switch (alignment)
		{
		// Left of the anchor first; if that goes past 0, right of it, and centred if that also
		// overflows w.
		case 1:
			ax = anchorX - abn.width;
			if (ax < 0)
			{
				ax = anchorX + anchor.bounds.width;
				if (ax + abn.width > w)
				{
					ax = (w - abn.width) / 2;
				}
			}
						
			break;
		// Right of the anchor first; if that overflows w, left of it, and centred if that goes
		// below 0.
		case 0:
			ax = anchorX + anchor.bounds.width;
			if (ax + abn.width > w)
			{
				ax = anchorX - abn.width;
				if (ax < 0)
				{
					ax = (w - abn.width) / 2;
				}
			}
			
			break;			
			 
		// Centres on both axes and overrides the vertical choice made above.
		default:
			ax = (w - abn.width) / 2;
			ay = (h - abn.height) / 2;
		}
		
		abn.setX(ax).setY(ay);
		
		closed = false; 
		
		parent.clipChild(this, new IntRect(ax, ay, abn.getWidth(), abn.getHeight()));
	}
		
	public final void showAt(final Widget node, final int key, final int align, final boolean byEscape)
	{
		closeOnEscape = byEscape;
		alignment = align;
		anchor = node;
		
		// The dialog is added as the last child of the anchor host's container.
		final Anchor host = WidgetUtils.getAnchor(node);
		
		final FocusContainer root = host.container;
		root.add(this, -1); 
		
		// An already active dialog only has the container update focus to it. Otherwise the child
		// at index key is tried as an Action, then the first Action that activates, and only when
		// none does is the dialog itself made active.
		if (isActive())
		{
			if (root instanceof FocusContainer)
			{
				((FocusContainer) root).updateFocus(this);
			}
		}
		else if (!(key >= 0) || !(childAt(key) instanceof Action) || !((Action) childAt(key)).tryActivate())
		{	
			if (!contains(this))
			{
				setActive(true);
			}
		}
		
		WidgetUtils.layoutIfChanged(this, host.getRenderer(), 0, 0, root.layoutBounds.width, (byte) 1, root.layoutBounds.height, (byte) 1);								
	}
	
	public final void showDialog(Action anchor)
	{
		this.showAt(anchor, 0, 0, false);
	}
	
	public void close(boolean doLayout) 
	{
		final Cell root = WidgetUtils.getAncestor(this, 1);
		// The dialog is removed before the parent's clip gets its last bounds and before the
		// optional relayout.
		root.remove(this);
		root.clipChild(root, new IntRect(this.bounds.x, this.bounds.getY(), this.bounds.width, this.bounds.height));
						
		if (doLayout)
		{
			root.relayout((Widget) root, (IntRect) null);
		}
	}
}
