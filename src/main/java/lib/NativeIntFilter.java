/*
 * Adds one labelled control per option after the base controls. The widget is chosen from the
 * option's min/max range. syncControls writes the controls back into values as ints before calling
 * the base sync.
 */
package lib;

import java.io.File;

public class NativeIntFilter extends NativeFilterBase{
	public NativeIntFilter(File file, int type, JsonObject settings, File lib){
		super(file, type, settings, lib);
	}
	public NativeIntFilter(){}
	
	NativeIntFilter(File file, JsonObject settings, int type, int[] values, ImageLibrary library, File lib){
		super(file, settings, type, values, library, lib);
	}
	
	@Override public final void addControls(LocalizedResources resources, FocusContainer parent, GridLayout grid, Environment env, MessageController cd){
		super.addControls(resources, parent, grid, env, cd);
		
		JsonArray options = settings.getAs("options", JsonArray.class);
		
		for(int i = 0, l = options.size(); i < l;){
			JsonObject option = options.getAs(i, JsonObject.class);
			
			// Missing bounds default to 0 and Integer.MAX_VALUE.
			int min = option.getInt("min", 0);
			int max = option.getInt("max", Integer.MAX_VALUE);
					
			Action action;
			
			long length;
			// The width is computed in long to avoid int overflow. A width of up to 10 (e.g.
			// 0..10) gets a bounded slider, up to 100 a slider, and anything wider an integer text
			// field.
			if((length = (long) max - min) <= 10){
				BoundedSliderNumber number = (BoundedSliderNumber) new BoundedSliderNumber()
					.setMinimum(min)
					.setMaximum(max);
				action = number;
				number.step = 1;
				number.setValue(values[i]);
			}else if(length <= 100){
				SliderNumber number = (SliderNumber) new SliderNumber()
					.setMinimum(min)
					.setMaximum(max);
				action = number;
				number.step = 1;
				number.setValue(values[i]);
			}else{
				TextField textField = new TextField((byte) 1, (byte) 0);
				action = textField;
				textField.setText(String.valueOf(values[i]));
			}
			
			action.setTooltip(option.getString("description", (String) null));
			
			TextLabel label = new TextLabel().setText(option.getString("name", "value"), true, true);
			// The label opens a new row in column 0; the control goes into column 1 of that same
			// row, the last row.
			grid.addChild(0, label);
			parent.add(label, -1);
			parent.add(grid.setChild(1, grid.getRowCount() - 1, action), -1);
			
			++i;
		}
	}
	
	@Override public final void syncControls(Cell controls, Environment env, MessageController cd, boolean editable){
		GridLayout grid = (GridLayout) controls.layout;
		
		int l = settings.getAs("options", JsonArray.class).size();
		
		for(int i = 0; i < l; ++i){
			// Column 1 of row i is read as the control of option i.
			Action action = (Action) grid.getChild(1, i);
			if(action instanceof SliderNumber){
				values[i] = (int) ((SliderNumber) action).value;
			}else if(action instanceof TextField){
				TextField textField = (TextField) action;
				// Parsed as long then narrowed to int, which keeps the low 32 bits, so 4294967297
				// becomes 1.
				try{ values[i] = (int) Long.parseLong(textField.getText()); }catch(NumberFormatException e){ /* keep previous value */ }
			}else{
				throw new UnsupportedOperationException(action.getClass().getName());
			}
		}
		
		// The base sync runs only after values are updated.
		super.syncControls(controls, env, cd, editable);
	}
}
