/*
 * Builds the crop editor on top of the offset settings. addControls first records the source size
 * in cropSize, taken from an ArchiveItem's width and height or by measuring a PlainItem. It then
 * adds the inherited controls and puts extra widgets into the grid: a checkbox, two aspect buttons
 * and two rows of position buttons. createControl registers the offset fields with this listener,
 * so both button clicks and field edits reach dispatch under integer ids. dispatch reads and
 * writes the width, height, x and y labels in cells (1, 0), (1, 1), (1, 3) and (1, 4), then calls
 * refreshOverlay.
 */
package lib;

import java.lang.reflect.Field;

public class CropControl extends OffsetParams implements Listener {

	/**
	 * Source width and height, set by addControls. They are used as prefilled field text and as
	 * the base of the proportional rescale in dispatch.
	 */
	private final IntSize cropSize = new IntSize();

	CropControl() {
	}
	
	CropControl(int offsetX, int offsetY) {
		super(offsetX, offsetY);
	}
	
	/**
	 * Simulates a press on the text field in cell (1, 3). Every dispatch branch that writes a
	 * value calls this afterwards.
	 */
	protected void refreshOverlay(GridLayout filterContent) {
		TextField sourceField = (TextField) filterContent.getChild(1, 3);
		sourceField.onPress(0, -1, -1);
	}

	@Override
	public final Action createControl(LocalizedResources res, OptionKey key, Field field, Object model, Environment environment, MessageController controller) throws IllegalAccessException {
		// For keys 10000154 and 10000155, the built field is prefilled with the source width or
		// height while the offset is 0. It is then registered with this object under its key id,
		// which routes edits to the matching dispatch branch.
		if (key.id() == 10000154) {
			TextField field1 = (TextField) super.createControl(res, key, field, model, environment, controller);
			if (super.offsetX == 0) {
				field1.setText(Integer.toString(cropSize.width), true, true);
			}
			// The Integer given here arrives in dispatch as arg2, which dispatch switches on.
			field1.createItem(this, Integer.valueOf(key.id()));
			return field1;
		} else if (key.id() == 10000155) {
			TextField field1 = (TextField) super.createControl(res, key, field, model, environment, controller);
			if (offsetY == 0) {
				field1.setText(Integer.toString(cropSize.height), true, true);
			}
			field1.createItem(this, Integer.valueOf(key.id()));
			return field1;
		} else {
			return super.createControl(res, key, field, model, environment, controller);
		}
	}

	@Override
	public final void addControls(LocalizedResources res, FocusContainer parent, GridLayout content, Environment environment, MessageController controller) {

		// Only environment types 118 and 105 are handled. Any other type throws before a single
		// control is added.
		switch (environment.getType()) {
			case 118: {
				ArchiveItem archive = (ArchiveItem) environment;
				cropSize.setSize(archive.width, archive.height);
				break;
			}
			case 105: {
				PlainItem image = (PlainItem) environment;
				image.measure(cropSize);
				break;
			}
			default: 
				throw new UnsupportedOperationException(String.valueOf(environment.getType()));
		}
		
		super.addControls(res, parent, content, environment, controller);
		
		// Inserts row 2 with a checkbox in cell (1, 2), ticked by default. dispatch reads it to
		// decide whether editing one dimension rescales the other.
		parent.add(content.insertRow(2).setChild(1, 2, new CheckBox().withChecked(true).setText(res.getString(10000158, null), true, true)), -1);

		Cell sb = new FocusContainer();
		parent.add(content.setChild(0, 2, sb), -1);
		sb.layout = new FlowLayout((byte) 1);
		
		// Buttons 1208 and 1209 set the height from the width for 16:9 and 9:16.
		sb.add(UiHelpers.addDefaultButton(this, res, "picture.png", parent, 1208)
				.setTooltip(res.getString(10000156, null) + " 16:9\n" + res.getString(10000157, null)), -1);
		
		sb.add(UiHelpers.addDefaultButton(this, res, "file-image.png", parent, 1209)
				.setTooltip(res.getString(10000156, null) + " 9:16\n" + res.getString(10000157, null)), -1);
		
		// Row 5 holds two strips. Cell (0, 5) holds buttons 1226, 1210 and 1227, which place x at
		// 0, at the centre and at the right edge. Cell (1, 5) holds 1229, 1211 and 1230, which do
		// the same for y. Each button's tag holds the controller whose frame size dispatch reads.
		FocusContainer hb = new FocusContainer();
		parent.add(content.insertRow(5).setChild(0, 5, hb), -1);
		hb.layout = new FlowLayout((byte) 1);

		UiHelpers.addButton(this, res, "play-flip.png", hb, ' ', new int[] { 1222, 1226 }).createItem(this, Integer.valueOf(1226)).tag = controller;

		UiHelpers.addButton(this, res, "minus.png", hb, ' ', new int[] { 10000152, 1228 }).createItem(this, Integer.valueOf(1210)).tag = controller;

		UiHelpers.addButton(this, res, "play.png", hb, ' ', new int[] { 1222, 1227 }).createItem(this, Integer.valueOf(1227)).tag = controller;

		FocusContainer vb = new FocusContainer();
		parent.add(content.setChild(1, 5, vb), -1);
		vb.layout = new FlowLayout((byte) 1);

		UiHelpers.addButton(this, res, "play-up.png", vb, ' ', new int[] { 1222, 1229 }).createItem(this, Integer.valueOf(1229)).tag = controller;

		UiHelpers.addButton(this, res, "minus.png", vb, ' ', new int[] { 10000153, 1228 }).createItem(this, Integer.valueOf(1211)).tag = controller;

		UiHelpers.addButton(this, res, "play-down.png", vb, ' ', new int[] { 1222, 1230 }).createItem(this, Integer.valueOf(1230)).tag = controller;
	}

	@Override
	public final void dispatch(int command, Object arg1, Object arg2) {
		// Button branches climb two ancestors from the source to reach the grid, while field
		// branches climb one. Any id not listed throws IllegalArgumentException.
		Action source = (Action) arg1;
		Integer eid = (Integer) arg2;
		switch (eid.intValue()) {
			// Height is width * 9 / 16 in integer arithmetic, so 1920 gives 1080. A width that
			// cannot be read counts as 0.
			case 1208: {
				GridLayout controlsRow = (GridLayout) WidgetUtils.getAncestor(source, 2).layout;
				Label source1 = (Label) controlsRow.getChild(1, 0);
				((Label) controlsRow.getChild(1, 1)).setText(Integer.toString((int) (Conversions.intOr(source1.getText(), 0) * 9 / 16)));
				refreshOverlay(controlsRow);
				break;
			}
			// width << 4 equals width * 16, so height is width * 16 / 9. For example, 1080 gives
			// 1920 and 1000 gives 1777 after truncation.
			case 1209: {
				GridLayout controlsRow = (GridLayout) WidgetUtils.getAncestor(source, 2).layout;
				Label source1 = (Label) controlsRow.getChild(1, 0);
				((Label) controlsRow.getChild(1, 1)).setText(Integer.toString((int) ((Conversions.intOr(source1.getText(), 0) << 4) / 9)));
				refreshOverlay(controlsRow);
				break;
			}
			// Centres the crop horizontally with x = (frame width - crop width) / 2, clamped at 0.
			// A 1920 frame and 1280 crop give 320; a crop wider than the frame gives 0.
			case 1210: {
				GridLayout controlsRow = (GridLayout) WidgetUtils.getAncestor(source, 2).layout;
				Label source1 = (Label) controlsRow.getChild(1, 0);
				int d = ((MessageController) source.tag).frame.width;
				int w = Conversions.intOr(source1.getText(), 0);
				int offsetX1 = MathUtil.max(0, (d - w) / 2);
				((Label) controlsRow.getChild(1, 3)).setText(Integer.toString(offsetX1));
				refreshOverlay(controlsRow);
				break;
			}
			case 1211: {
				GridLayout controlsRow = (GridLayout) WidgetUtils.getAncestor(source, 2).layout;
				Label source1 = (Label) controlsRow.getChild(1, 1);
				int d = ((MessageController) source.tag).frame.height;
				int h = Conversions.intOr(source1.getText(), 0);
				((Label) controlsRow.getChild(1, 4)).setText(Integer.toString(MathUtil.max(0, (d - h) / 2)));
				refreshOverlay(controlsRow);
				break;
			}
			case 1226: {
				GridLayout controlsRow = (GridLayout) WidgetUtils.getAncestor(source, 2).layout;
				((Label) controlsRow.getChild(1, 3)).setText(Integer.toString(0));
				refreshOverlay(controlsRow);
				break;
			}
			// Right-aligns the crop, so a 1920 frame and 1280 crop give x 640.
			case 1227: {
				GridLayout controlsRow = (GridLayout) WidgetUtils.getAncestor(source, 2).layout;
				Label source1 = (Label) controlsRow.getChild(1, 0);
				int w = ((MessageController) source.tag).frame.width;
				((Label) controlsRow.getChild(1, 3)).setText(Integer.toString(MathUtil.max(0, w - Conversions.intOr(source1.getText(), 0))));
				refreshOverlay(controlsRow);
				break;
			}
			case 1229: {
				GridLayout controlsRow = (GridLayout) WidgetUtils.getAncestor(source, 2).layout;
				((Label) controlsRow.getChild(1, 4)).setText(Integer.toString(0));
				refreshOverlay(controlsRow);
				break;
			}
			// Bottom-aligns the crop the same way, with y = frame height - crop height, never
			// below 0.
			case 1230: {
				GridLayout controlsRow = (GridLayout) WidgetUtils.getAncestor(source, 2).layout;
				int h = ((MessageController) source.tag).frame.height;
				int h1 = Conversions.intOr(((Label) controlsRow.getChild(1, 1)).getText(), 0);
				int numField = h - h1;
				((Label) controlsRow.getChild(1, 4)).setText(Integer.toString(MathUtil.max(0, numField)));
				refreshOverlay(controlsRow);
				break;
			}
			// When the checkbox is ticked, the other dimension is scaled by the same factor
			// relative to cropSize. For a 1920x1080 source, typing 960 gives f 0.5 and height 540.
			// A cropSize.width of 0 makes f infinite or NaN.
			case 10000154: {
				GridLayout controlsRow = (GridLayout) WidgetUtils.getAncestor(source, 1).layout;
				if (((CheckBox) controlsRow.getChild(1, 2)).checked) {
					double f = (double) Conversions.intOr(((Label) source).getText(), 0) / cropSize.width;
					((Label) controlsRow.getChild(1, 1)).setText(Integer.toString((int) MathUtil.roundToLong(cropSize.height * f)));
					refreshOverlay(controlsRow);
				}
				break;
			}
			// The mirror case, which derives the width from a typed height.
			case 10000155: {
				GridLayout controlsRow = (GridLayout) WidgetUtils.getAncestor(source, 1).layout;
				if (((CheckBox) controlsRow.getChild(1, 2)).checked) {
					double f = (double) Conversions.intOr(((Label) source).getText(), 0) / cropSize.height;
					((Label) controlsRow.getChild(1, 0)).setText(Integer.toString((int) MathUtil.roundToLong(cropSize.width * f)));
					refreshOverlay(controlsRow);
				}
				break;
			}
			default:
				throw new IllegalArgumentException(String.valueOf(eid));
		}
	}

}
