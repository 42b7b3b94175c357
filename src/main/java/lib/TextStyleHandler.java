package lib;

import java.lang.reflect.Field;

/**
 * UI control handler
 */
public class TextStyleHandler extends TextStyle implements Listener
{
	/**
	 * Update dependent controls after a change
	 * @param e
	 */
	private static void applyChange(Action e, Integer event)
	{
		//Apply new state
		switch(event)
		{
		//New style
		case 1215:
			//Read tabs
			Cell pane = WidgetUtils.getAncestor(e, 1);
			//Read tabs
			final int c1 = WidgetUtils.indexOfChild(pane, ColorPicker.class, true, 1, false, 0);
			// c2 is searched from just past c1, so it is always a later child than c1.
			final int c2 = WidgetUtils.indexOfChild(pane, ColorPicker.class, true, 0, false, c1 + 1);
			//Flip selector
			switch((Integer)((ObjectListOption)e).getSelected())
			{
			//No border; disable both channels
			case OutlineMode.NONE:
				pane.childAt(c1).setEnabled(false, true, false);
				pane.childAt(c2).setEnabled(false, true, false);
				break;
			//Enable primary and disable secondary
			case OutlineMode.SINGLE:
				pane.childAt(c1).setEnabled(true, true, false);
				pane.childAt(c2).setEnabled(false, true, false);
				break;
			//Enable primary and disable secondary
			case OutlineMode.DOUBLE:
				// DOUBLE enables the same controls as SINGLE.
				pane.childAt(c1).setEnabled(true, true, false);
				pane.childAt(c2).setEnabled(false, true, false);
				break;
			//Enable both channels
			case OutlineMode.TRIPLE:
				pane.childAt(c1).setEnabled(true, true, false);
				pane.childAt(c2).setEnabled(true, true, false);
				break;
			default:
				// Any selection outside the four OutlineMode values throws.
				throw new UnsupportedOperationException(String.valueOf(event));
			}
			//Done
			break;
		//New alignment
		case 1216:
			//Read tabs
			pane = WidgetUtils.getAncestor(e, 1);
			//Update padding
			((TextField)WidgetUtils.findChild(pane, TextField.class, true, 0, true, pane.childCount() - 1)).setEnabled(((TextSelect)(e)).getValue() > 0, true, true);
			//Done
			break;
		//Not actually a change
		default:
			// Only event keys 1215 and 1216 are handled, matching the two controls createControl
			// registers this listener on.
			throw new UnsupportedOperationException(String.valueOf(event));
		}
	}
	
	/**
	 * Handle control
	 */
	@Override
	public final Action createControl(LocalizedResources lang, OptionKey meta, Field mutator, Object o, Environment context, MessageController handler) throws IllegalAccessException
	{
		//Replace certain controls
		switch(meta.id())
		{
		//Color pickers for colors and offsets
		case 1221:
		// The offsets also use a ColorPicker holding the int value. readControl parses these same
		// four ids back with parseHex, so both lists must stay equal.
		case 1222:
		case 10001058:
		case 10001059:
			//Create control
			ColorPicker cp = new ColorPicker(((Integer)o).intValue());
			cp.okText = lang.getString(1203, null);
			cp.cancelText = lang.getString(1204, null);
			return cp;
		//Connect for certain options
		case 1215:
		// The listener key is the option id, which applyChange switches on.
		case 1216:
			//Create select
			Action e = super.createControl(lang, meta, mutator, o, context, handler);
			//Listen to events
			e.createItem(this, Integer.valueOf(meta.id()));
			//Return control
			return e;
		//Skip others
		default:
			return super.createControl(lang, meta, mutator, o, context, handler);
		}
		
	}
	
	/**
	 * Load value
	 */
	@Override
	public final void readControl(OptionKey meta, Class t,  Action control, Field f, Object o) 
	{
		//Default control mapping
		try
		{
			//Switch on special case
			switch(meta.id()) 
			{
			//Color parsing
			case 1221:
			// These are the same ids that createControl turns into ColorPickers.
			case 1222:
			case 10001058:
			case 10001059:
				//Load hex text
				f.set(o, Conversions.parseHex(((ColorPicker)control).getText()));
				break;
			default:
				//Write directly
				super.readControl(meta, t, control, f, o);
				break;
			}
		}
		catch(Throwable t1) 
		{
			// Reflection failures such as IllegalAccessException leave unchecked.
			throw rethrow(t1);
		}
	}
	
	/**
	 * Add UI controls
	 */
	@Override
	public final void addControls(LocalizedResources language, FocusContainer insets, GridLayout changes, Environment context, MessageController handler) 
	{
		//Default event handling
		super.addControls(language, insets, changes, context, handler);
		//Look for controls to disable
		for(int a = insets.childCount(); --a >= 0;) 
		if(insets.childAt(a) instanceof ValueNode) {applyChange((Action)insets.childAt(a), (Integer)((Action)insets.childAt(a)).data);}
	}

	/**
	 * Apply changes to UI
	 */
	@Override
	public final void dispatch(int sender, Object mutator, Object key) 
	{
		//Handle style control change
		applyChange((Action)mutator, (Integer)key);
	}
	
	/**
	 * Rethrow any throwable without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
