/*
 * Adds one labelled control per option, choosing the widget from the option's shape. A Double
 * "min" gets a decimal text field. An integer "min" gets a bounded slider, a slider or an integer
 * text field, depending on the range. A "list" gets a choice list, and anything else a plain text
 * field. syncControls maps each control back into values by widget kind, and for text fields by
 * input type, then calls the base sync.
 */
package lib;

import java.io.File;

import javax.script.Invocable;

public class ScriptOptionsFilter extends ScriptFilterBase{
	public ScriptOptionsFilter(File file, int type, JsonObject settings, Invocable engine){
		super(file, type, settings, engine);
	}
	public ScriptOptionsFilter(){}
	
	ScriptOptionsFilter(File file, JsonObject settings, Invocable engine, int type, Object[] values){
		super(file, settings, engine, type, values);
	}
	
	@Override public final void addControls(LocalizedResources resources, FocusContainer parent, GridLayout grid, Environment env, MessageController cd){
		super.addControls(resources, parent, grid, env, cd);
		
		JsonArray options = settings.getAs("options", JsonArray.class);
		
		for(int i = 0, l = options.size(); i < l;){
			JsonObject option = options.getAs(i, JsonObject.class);
			
			Action action;
			if(option.containsKey("min")){
				// A "min" held as a Double selects a decimal text field (input type 3); any other
				// min type takes the integer branch.
				if(option.get("min").getClass() == Double.class){
					TextField textField = new TextField((byte) 3, (byte) 0);
					action = textField;
					textField.setText(String.valueOf(values[i]));
				}else{
					// Missing bounds default to 0 and Integer.MAX_VALUE.
					int min = option.getInt("min", 0);
					int max = option.getInt("max", Integer.MAX_VALUE);
					
					long length;
					// Long arithmetic avoids overflow. A width of up to 10 gets a bounded slider,
					// up to 100 a slider, and anything wider an integer text field (input type 1).
					if((length = (long) max - min) <= 10){
						BoundedSliderNumber number = (BoundedSliderNumber) new BoundedSliderNumber()
							.setMinimum(min)
							.setMaximum(max);
						action = number;
						number.step = 1;
						// The stored value is converted with Conversions.longOr, which is given 0L
						// as its fallback.
						number.setValue(Conversions.longOr(values[i], 0L));
					}else if(length <= 100){
						SliderNumber number = (SliderNumber) new SliderNumber()
							.setMinimum(min)
							.setMaximum(max);
						action = number;
						number.step = 1;
						number.setValue(Conversions.longOr(values[i], 0L));
					}else{
						TextField textField = new TextField((byte) 1, (byte) 0);
						action = textField;
						textField.setText(String.valueOf(values[i]));
					}
				}
			}else{
				if(option.containsKey("list")){
					ObjectListOption list;
					action = list = new ObjectListOption();
					
					JsonArray list2 = option.getAs("list", JsonArray.class);
					// Each list item is added with its string form as label and the item itself as
					// value; the current value is then selected by its string form.
					for(int j = 0, k = list2.size(); j < k;) list.addOption(String.valueOf(list2.getItem(j)), null, true, list2.getItem(j++));
					list.selectItem(String.valueOf(values[i]));
				}else{
					TextField textField = new TextField();
					action = textField;
					textField.setText(String.valueOf(values[i]));
				}
			}
			
			action.setTooltip(option.getString("description", (String) null));
			
			TextLabel label = new TextLabel().setText(option.getString("name", "value"), true, true);
			// The label opens a new row in column 0 and the control fills column 1 of that row.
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
			Action action = (Action) grid.getChild(1, i);
			if(action instanceof ObjectListOption){
				ObjectListOption list = (ObjectListOption) action;
				// Stores the selected item object, not its label text.
				values[i] = list.getSelected();
			}else if(action instanceof SliderNumber){
				values[i] = ((SliderNumber) action).value;
			}else if(action instanceof TextField){
				TextField textField = (TextField) action;
				// Input type 1 is parsed as long and type 3 as double, and text that fails to
				// parse keeps the previous value; any other input type stores the raw text.
				if(textField.inputType == 1){
					try{ values[i] = Long.parseLong(textField.getText()); }catch(NumberFormatException e){ /* keep previous value */ }
				}else if(textField.inputType == 3){
					try{ values[i] = Double.parseDouble(textField.getText()); }catch(NumberFormatException e){ /* keep previous value */ }
				}
				else values[i] = ((Label) action).getText();
			}else{
				values[i] = ((Label) action).getText();
			}
		}
		
		// The base sync runs only after values are updated.
		super.syncControls(controls, env, cd, editable);
	}
}
