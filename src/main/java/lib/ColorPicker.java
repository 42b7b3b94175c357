/*
 * A label that shows a color as hex ARGB text with a swatch painted before it, and that opens an
 * editing dialog when pressed. onPress builds the dialog: a saturation/value palette, a
 * 20-pixel-wide hue strip, a grid of A, RGB, HSV, Hex and CMYK fields, a Set preview, history
 * swatches and Ok/Cancel buttons, with the clickable controls registered with this picker. Each
 * event from them comes through dispatch into handleEvent, which tells clicks, buttons, swatches
 * and typed fields apart by the value passed and routes them to setColorFields (from a packed
 * color) or to updateFromComponents and updateControls (from HSV parts). Both paths keep
 * selectedColor and the other fields in step, and Ok writes selectedColor back as the label text
 * and records it in the color history kept in UserSettings.
 */
package lib;

public class ColorPicker extends TextLabel implements Listener {
  /**
   * Color currently shown in the dialog, packed as ARGB; written by setColorFields and
   * updateControls and read when Ok is pressed.
   */
  private int selectedColor = -1;
  public String okText = "Ok", cancelText = "Cancel";

  /**
   * Created on the first onPress and reused by later dialogs of this picker; fillHsvGrid redraws
   * paletteBitmap in place whenever the hue changes.
   */
  private BitmapFactory paletteBitmap, hueBitmap;

  public static void addToColorHistory(int color) {
    // Opaque black, 0 and -1 (opaque white) are never recorded because onPress pins these three
    // to the last swatches.
    if (color == 0xff000000 || color == 0 || color == -1) return;
    // The history is read from app/color_history with an empty array as default, and is written
    // back under the same keys below.
    JsonArray colors = (JsonArray) UserSettings.get(new JsonArray(), "app", "color_history");
    int index = colors.indexOf(color);
    // A color already at index 0 is left alone and nothing is stored; a match further on is
    // removed before addItem, so the color is not added twice.
    if (index == 0) return;
    if (index > 0) colors.store.removeAt(index);
    colors.addItem(color);
    // The limit of 9 equals the twelve swatches built in onPress less the three pinned ones.
    colors.truncate(9);
    UserSettings.store(colors, "app", "color_history");
  }

  public ColorPicker(int color) {
    // Integer.toHexString gives unpadded lowercase hex, e.g. ff000000 for the default opaque
    // black; the text is read back with parseHex.
    setText(Integer.toHexString(color), true, true);
  }

  public ColorPicker() {
    this(0xff000000);
  }

  /** Generates a grid of HSV combos with the specified hue. */
  private static void fillHsvGrid(int hue, BitmapFactory bitmap) {
    int[] array = bitmap.toPixels(null, true);
    int amax = bitmap.width(), bmax = bitmap.height();
    // Saturation grows by 100/width percent per column and value falls by 100/height per row: on
    // the 150x360 palette column 75 has s = 50% and row 90 has v = 75%, while the last column
    // stops near 99.3%.
    float sdist = 100f / amax, vdist = 100f / bmax;
    float v = 100f;
    int index = 0;
    for (int b = 0, amax2 = bitmap.width(), bmax2 = bitmap.height(); b < bmax2; b++) {
      float s = 0;
      for (int a = 0; a < amax2; a++) {
        // s and v are kept in percent and divided by 100 here.
        array[index + a] = ColorMath.hsvToOpaqueRgb(hue, s / 100f, v / 100f);
        s += sdist;
      }
      v -= vdist;
      // index is the start of row b in the row-major pixel array.
      index = index + amax2;
    }
    // The edited pixels reach the bitmap only through fromArray, which is skipped for an animated
    // bitmap.
    if (!bitmap.isAnimated()) bitmap.fromArray(array);
  }

  private static String formatArgbHex(int color) {
    char[] argb = new char[8];
    // The buffer is exactly 8 chars, so the result is always 8 characters long.
    Conversions.writeHex(color, argb, MathUtil.min(argb.length, 8));
    return new String(argb);
  }

  private static void placeMarkers(Cell parent, float h, float s, float v) {
    // parent is the dialog row: child 0 is the palette ring and child 2 the hue ring, with the
    // spacer at index 1.
    FocusRing cp = (FocusRing) parent.childAt(0);
    BitmapFactory palette = (BitmapFactory) ((ImageWidget) cp).image;
    FocusRing hp = (FocusRing) parent.childAt(2);
    // The hue strip is 360 pixels tall with one degree per row, so hue h goes straight in as the y
    // value, with x at half the ring's width.
    hp.setSize(hp.layoutBounds.width / 2, (int) h, true, true);
    // The palette is redrawn for the new hue before its ring is moved.
    fillHsvGrid((int) h, palette);
    // s and v are fractions: on the 150x360 palette s = 0.5 and v = 0.25 give (75, 270), brighter
    // values lying nearer the top.
    cp.setSize((int) (palette.width() * s), (int) (palette.height() * (1 - v)), false, false);
    cp.updateFocus(false);
  }

  /**
   * Grid rows are fixed by onPress. 0 A, 2-4 RGB, 6-8 HSV, 10 Hex, 11 CMYK and 12 the "Set"
   * preview, with separators between groups. The last four are addressed from getRowCount() so
   * they follow added rows.
   */
  private void updateControls(
      Cell parent,
      int alpha,
      float hue,
      float sat,
      float val,
      float satPercent,
      float valPercent,
      boolean skipCmyk) {
    // Alpha is shifted into the top byte (255 gives 0xff000000) and passed with the fractional s
    // and v; the RGB, Hex, CMYK and preview fields below are all derived from this result.
    selectedColor = ColorSearch.hsvToRgb(hue, sat, val, alpha << 24);
    // lastChild(parent) is the field column, whose layout is the control grid.
    GridLayout controls = (GridLayout) lastChild(parent).layout;
    ((TextLabel) controls.getChild(1, 0))
        .setText(Conversions.toDecimalString(alpha), false, false);
    ((TextLabel) controls.getChild(1, 2))
        .setText(Conversions.toDecimalString(selectedColor >>> 16 & 255), false, false);
    ((TextLabel) controls.getChild(1, 3))
        .setText(Conversions.toDecimalString(selectedColor >>> 8 & 255), false, false);
    ((TextLabel) controls.getChild(1, 4))
        .setText(Conversions.toDecimalString(selectedColor & 255), false, false);
    // The hue strip and palette clicks pass true so the HSV fields show the new values; typed H, S
    // or V passes false so the field being edited keeps its text.
    if (skipCmyk) {
      ((TextLabel) controls.getChild(1, 0))
          .setText(Conversions.toDecimalString(alpha), false, false);
      ((TextLabel) controls.getChild(1, 6))
          .setText(Float.toString(MathUtil.roundTwoPlaces(hue)), false, false);
      ((TextLabel) controls.getChild(1, 7))
          .setText(Float.toString(MathUtil.roundTwoPlaces(satPercent)), false, false);
      ((TextLabel) controls.getChild(1, 8))
          .setText(Float.toString(MathUtil.roundTwoPlaces(valPercent)), false, false);
    }
    ((TextLabel) controls.getChild(1, controls.getRowCount() - 4))
        .setText(formatArgbHex(selectedColor), false, false);
    ((TextLabel) controls.getChild(1, controls.getRowCount() - 3))
        .setText(ArrayUtils.join(ColorSearch.toCmyk(selectedColor, new int[4])).toString(), false, false);
    // After onPress getRowCount() is 14, since the Last swatches take row 13, so rowCount - 2 is
    // the Set preview at row 12; it takes the color through the same setNormalColors call that
    // colors the swatches.
    Action preview = (Action) controls.getChild(1, controls.getRowCount() - 2);
    preview.style.setNormalColors(0x00123456, selectedColor);
  }

  /**
   * s and v arrive in percent, as the fields show them, and are divided by 100; isHsv is true only
   * for typed H, S or V, where the palette and rings must follow the new values.
   */
  private void updateFromComponents(
      Cell parent, int alpha, float h, float s, float v, boolean skipCmyk, boolean isHsv) {
    float rs = s / 100f, rv = v / 100f;
    if (isHsv) placeMarkers(parent, h, rs, rv);
    updateControls(parent, alpha, h, rs, rv, s, v, skipCmyk);
  }

  private void setColorFields(
      Cell parent, int color, boolean updateRgb, boolean updateHex, boolean updateCmyk) {
    // Every complete packed color lands here: onPress, swatch clicks, and typed A, RGB, Hex or
    // CMYK; each flag is false only for the group the user is typing in.
    selectedColor = color;
    GridLayout controls = (GridLayout) lastChild(parent).layout;
    // Hue comes back in degrees and saturation and value as fractions, which placeMarkers uses as
    // they are and which are multiplied by 100 for display below.
    float[] hsv = ColorSearch.packedRgbToHsv(color, new float[3]);
    placeMarkers(parent, hsv[0], hsv[1], hsv[2]);

    // The unsigned shift in (color & 0xff000000) >>> 24 makes an alpha byte of 0x80 read 128
    // instead of -128.
    if (updateRgb) {
      ((TextLabel) controls.getChild(1, 0))
          .setText(Conversions.toDecimalString((color & 0xff000000) >>> 24), false, false);
      ((TextLabel) controls.getChild(1, 2))
          .setText(Conversions.toDecimalString(color >>> 16 & 255), false, false);
      ((TextLabel) controls.getChild(1, 3))
          .setText(Conversions.toDecimalString(color >>> 8 & 255), false, false);
      ((TextLabel) controls.getChild(1, 4))
          .setText(Conversions.toDecimalString(color & 255), false, false);
    }

    ((TextLabel) controls.getChild(1, 0))
        .setText(Conversions.toDecimalString((color & 0xff000000) >>> 24), false, false);
    ((TextLabel) controls.getChild(1, 6))
        .setText(Float.toString(MathUtil.roundTwoPlaces(hsv[0])), false, false);
    ((TextLabel) controls.getChild(1, 7))
        .setText(Float.toString(MathUtil.roundTwoPlaces(hsv[1] * 100)), false, false);
    ((TextLabel) controls.getChild(1, 8))
        .setText(Float.toString(MathUtil.roundTwoPlaces(hsv[2] * 100)), false, false);

    if (updateHex)
      ((TextLabel) controls.getChild(1, controls.getRowCount() - 4))
          .setText(formatArgbHex(selectedColor), false, false);
    if (updateCmyk)
      ((TextLabel) controls.getChild(1, controls.getRowCount() - 3))
          .setText(ArrayUtils.join(ColorSearch.toCmyk(selectedColor, new int[4])).toString(), false, false);

    Action preview = (Action) controls.getChild(1, controls.getRowCount() - 2);
    preview.style.setNormalColors(0x00123456, selectedColor);
  }

  private void handleEvent(int type, final Action source, Object value) {
    GridLayout controls;
    Cell parent;
    // IntPoint values come from the palette and hue rings, whose shared parent is the dialog row.
    if (value instanceof IntPoint) {
      parent = WidgetUtils.getAncestor(source, 1);
      final BitmapFactory image = (BitmapFactory) ((ImageWidget) ((ImageViewer) source)).image;
      final IntPoint point = (IntPoint) value;
      // Points beyond either edge are ignored; x equal to the width or y equal to the height still
      // passes.
      if (point.x < 0 || point.getY() < 0 || point.x > image.width() || point.getY() > image.height())
        return;
      controls = (GridLayout) lastChild(parent).layout;

      // hue strip click/drag
      if (image.width() == 20) {
        // Only the hue strip is 20 pixels wide (the palette is 150), which is how the two rings
        // are told apart; the click's y is used as the hue in degrees.
        FocusRing colorPalette = (FocusRing) parent.childAt(0);
        BitmapFactory imageSource = (BitmapFactory) ((ImageWidget) colorPalette).image;
        fillHsvGrid(point.getY(), imageSource);
        colorPalette.updateFocus(false);
        // Alpha, S and V are read back from their fields, S and V in percent.
        int alpha = Conversions.parseIntString(((Label) controls.getChild(1, 0)).getText());
        float s = Conversions.parseFloat(((Label) controls.getChild(1, 7)).getText());
        float v = Conversions.parseFloat(((Label) controls.getChild(1, 8)).getText());
        // placeMarkers is not called (isHsv false) since the palette was redrawn above; skipCmyk
        // true rewrites the HSV fields with the new hue.
        updateFromComponents(parent, alpha, point.getY(), s, v, true, false);
        return;
        // palette click/drag
      } else if (type != 0) {
        int alpha = Conversions.parseIntString(((Label) controls.getChild(1, 0)).getText());
        float hue = Conversions.parseFloat(((Label) controls.getChild(1, 6)).getText());
        // A click at (75, 90) on the 150x360 palette gives s = 0.5 and v = 0.75, with the hue kept
        // from the H field.
        float s = (float) point.x / image.width();
        float v = 1 - ((float) point.getY() / image.height());
        updateControls(parent, alpha, hue, s, v, s * 100f, v * 100f, true);
        return;
      }
      return;
    } else if (value == Boolean.TRUE) {
      // Ok: selectedColor becomes the label text and is added to the history, then the dialog is
      // closed through the Boolean.FALSE branch.
      setText(formatArgbHex(selectedColor), true, true);
      addToColorHistory(selectedColor);
      // That branch closes the MenuDialog two levels above the button: button, button row, dialog.
      handleEvent(type, source, Boolean.FALSE);
      // The superclass is called because this class's onPress would reopen the dialog.
      super.onPress(0, -1, -1);
      return;
    } else if (value == Boolean.FALSE) {
      ((MenuDialog) WidgetUtils.getAncestor(source, 2)).close(true);
      return;
    } else if (value == FixedStateWidget.class) {
      // A swatch is three levels below the dialog row (swatch container, field column, row), and
      // its normal background becomes the new color with every field rewritten.
      setColorFields(WidgetUtils.getAncestor(source, 3), source.style.colorNormalBackground, true, true, true);
      return;
    }

    // The remaining values are field names; the field's parent is the field column, whose layout
    // is the grid, and one level above it is the row that setColorFields and updateFromComponents
    // expect.
    parent = WidgetUtils.getAncestor(source, 1);
    controls = (GridLayout) parent.layout;

    try {
      switch ((String) value) {
          // RGB
        case "R":
        case "G":
        case "B":
        case "A":
          // Typed A, R, G or B: all four fields are re-read and packed, and the RGB fields keep
          // their typed text.
          setColorFields(
              WidgetUtils.getAncestor(parent, 1),
              ColorSearch.packArgb(
                  Conversions.parseIntString(((Label) controls.getChild(1, 0)).getText()),
                  Conversions.parseIntString(((Label) controls.getChild(1, 2)).getText()),
                  Conversions.parseIntString(((Label) controls.getChild(1, 3)).getText()),
                  Conversions.parseIntString(((Label) controls.getChild(1, 4)).getText())),
              false,
              true,
              true);
          return;
          // HSV
        case "H":
        case "S":
        case "V":
          // Typed H, S or V: the palette and rings follow the new values while the HSV fields are
          // not rewritten.
          updateFromComponents(
              WidgetUtils.getAncestor(parent, 1),
              Conversions.parseIntString(((Label) controls.getChild(1, 0)).getText()),
              Conversions.parseFloat(((Label) controls.getChild(1, 6)).getText()),
              Conversions.parseFloat(((Label) controls.getChild(1, 7)).getText()),
              Conversions.parseFloat(((Label) controls.getChild(1, 8)).getText()),
              false,
              true);
          return;
          // hex field
        case "Hex":
          int argb = Conversions.parseHex(((Label) controls.getChild(1, 10)).getText());
          // The Hex field keeps its typed text; everything else follows the parsed value.
          setColorFields(WidgetUtils.getAncestor(parent, 1), argb, true, false, true);
          return;
          // CMYK
        case "CMYK":
          Label cmykLabel = (Label) controls.getChild(1, 11);
          String cmyk = cmykLabel.getText();
          ObjectList commas = new ObjectList(4);
          int left = 0;
          // split on the first three commas, the rest goes into the last part
          for (int i = 0, len = cmyk.length(); ; i++) {
            if (i >= len) {
              commas.add(cmyk.substring(left, len));
              break;
            }
            if (cmyk.charAt(i) == ',') {
              commas.add(cmyk.substring(left, i));
              left = i + 1;
              // After the third comma the remainder is taken whole, so "1,2,3,4,5" gives a fourth
              // part "4,5", which must then parse as one number.
              if (commas.size() == 3) {
                commas.add(cmyk.substring(left, len));
                break;
              }
            }
          }
          String[] strings = (String[]) commas.toArray(new String[commas.size()]);
          try {

            // With fewer than four parts, e.g. "10,20,30", strings[3] throws
            // IndexOutOfBoundsException.
            int c = Conversions.parseIntString(strings[0]);
            int m = Conversions.parseIntString(strings[1]);
            int y = Conversions.parseIntString(strings[2]);
            int k = Conversions.parseIntString(strings[3]);
            // Each channel is 255 × (1 − ink/100) × (1 − k/100), rounded: 0,100,100,0 gives (255,
            // 0, 0), and k = 100 gives black whatever the inks; alpha is fixed at 255.
            c = ColorSearch.packArgb(
                255,
                MathUtil.roundToInt(255 * (1 - (c / 100f)) * (1 - (k / 100f))),
                MathUtil.roundToInt(255 * (1 - (m / 100f)) * (1 - (k / 100f))),
                MathUtil.roundToInt(255 * (1 - (y / 100f)) * (1 - (k / 100f))));
            setColorFields(WidgetUtils.getAncestor(parent, 1), c, true, true, false);

          } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            // On bad input the field is reset to the CMYK of color 0, and the typed text leaves in
            // an UnsupportedOperationException, which the outer catch does not take because it is
            // not an IllegalArgumentException.
            String previousValue = cmykLabel.getText();
            cmykLabel.setText(ArrayUtils.join(ColorSearch.toCmyk(0, new int[4])).toString());
            throw new UnsupportedOperationException(previousValue);
          }

          return;

        default:
          return;
      }
    } catch (IllegalArgumentException e) {
      ((Label) source).setText("0");
      // A parse failure in any other field resets that field to "0" and is rethrown to the caller
      // of dispatch.
      throw e;
    }
  }

  private static Cell lastChild(Cell j) {
    // Precondition: j has at least one child.
    return (Cell) j.childAt(j.childCount() - 1);
  }

  /** Adds a labelled input field as the next row of the grid. */
  private void addField(Cell column, GridLayout grid, String name, byte inputType, String initialText) {
    TextLabel label = (TextLabel) new TextLabel().setText(name, true, true);
    // addChild starts a new grid row with the label in column 0, so getRowCount() - 1 below is
    // that row's index.
    grid.addChild(0, label);
    column.add(label, -1);
    TextButton field = new TextField(inputType, (byte) 0);
    field.setText(initialText, true, true);
    // The field's name is its item value; the same strings are the cases of handleEvent's switch.
    field.createItem(this, name);
    column.add(grid.setChild(1, grid.getRowCount() - 1, field), -1);
  }

  @Override
  public final void onPress(int width, int height, int sizeInfo) {
    // The dialog's first child is the row holding palette, hue strip and field column, followed by
    // a separator and the button row.
    MenuDialog set = new MenuDialog();
    set.layout = new FlowLayout((byte) 19);
    Cell window = new FocusContainer();
    window.layout = new FlowLayout((byte) 2);
    set.add(window, -1);
    Cell row = window;

    Action cp = new ClickFocusRing();

    if (paletteBitmap == null) {
      // The palette is 20*7+10 = 150 wide and the hue strip 20 wide; handleEvent tells them apart
      // by the width of 20, so the palette must not be 20 wide.
      paletteBitmap = BitmapFactory.create(20 * 7 + 10, 360, 0, true);
      fillHsvGrid(0, paletteBitmap);

      int[] hueStrip = (hueBitmap = BitmapFactory.create(20, 360, 0, true)).toPixels(null, true);

      float hu = 0f;
      // hd is 360/360 = 1, so row b gets hue b degrees, matching handleEvent and placeMarkers,
      // which use a hue directly as the strip's y.
      float hd = hueBitmap.height() / 360f;

      for (int b = 0, w = hueBitmap.width(), x, amax = hueBitmap.height(); b < amax; hu += hd, b++)
        for (x = 0; x < w; x++) hueStrip[x + b * w] = ColorSearch.hsvToOpaqueRgb(hu, 1, 1);

      if (!hueBitmap.isAnimated()) hueBitmap.fromArray(hueStrip);
    }

    {
      Action op = cp;
      op.createItem(this, null);
      ((ClickFocusRing) op).setImage(paletteBitmap, true);
      window.add(op, -1);

      Action spacer = new Spacer();
      spacer.setPreferredSize(3, 1, false);
      window.add(spacer, -1);
    }

    {
      Action op = new ClickFocusRing();
      ((ClickFocusRing) op).setImage(hueBitmap, true);
      op.createItem(this, null);
      window.add(op, -1);
    }

    final GridLayout grid;
    window = new FocusContainer();
    window.layout = grid = new GridLayout();
    // The field column is the row's last child, which lastChild relies on.
    row.add(window, -1);

    addField(window, grid, "A", (byte) 1, "255");

    Action labelOrSpacer = new Separator(1);
    grid.addChild(0, labelOrSpacer);
    window.add(labelOrSpacer, -1);

    addField(window, grid, "R", (byte) 1, "255");
    addField(window, grid, "G", (byte) 1, "255");
    addField(window, grid, "B", (byte) 1, "255");

    labelOrSpacer = new Separator(1);
    grid.addChild(0, labelOrSpacer);
    window.add(labelOrSpacer, -1);

    addField(window, grid, "H", (byte) 3, "0");
    addField(window, grid, "S", (byte) 3, "0");
    addField(window, grid, "V", (byte) 3, "100");

    labelOrSpacer = new Separator(1);
    grid.addChild(0, labelOrSpacer);
    window.add(labelOrSpacer, -1);

    addField(window, grid, "Hex", (byte) 0, "FFFFFFFF");
    addField(window, grid, "CMYK", (byte) 0, "100,100,100,100");

    TextLabel label = (TextLabel) new TextLabel().setText("Set", true, true);
    grid.addChild(0, label);
    window.add(label, -1);
    labelOrSpacer = new Spacer();
    // The Set row's Spacer is the preview that updateControls and setColorFields color.
    window.add(grid.setChild(1, grid.getRowCount() - 1, labelOrSpacer), -1);

    label = (TextLabel) new TextLabel().setText("Last", true, true);
    grid.addChild(0, label);
    window.add(label, -1);
    // The swatch container is the field column's last child; the history code below finds it by
    // that position.
    Cell swatches = new FocusContainer();
    window.add(grid.setChild(1, grid.getRowCount() - 1, swatches), -1);

    // 6 by 2 gives 12 swatches: nine for history and three pinned at the end.
    GridLayout swatchGrid = new GridLayout(6, 2);
    swatches.layout = swatchGrid;

    int rows = swatchGrid.getRowCount(), columns = swatchGrid.columnCount;
    for (int j, i = 0; i < rows; i++) {
      for (j = 0; j < columns; j++) {
        FixedStateWidget swatch = new FixedStateWidget();
        swatch.setPreferredSize(20, 30, false);
        swatch.hintCode = 12;
        swatch.style.setMargin(2, 2, 1, 1, false);
        // Each swatch dispatches FixedStateWidget.class, which handleEvent takes as a swatch
        // click.
        swatch.createItem(this, FixedStateWidget.class);
        swatches.add(swatchGrid.setChild(j, i, swatch), -1);
      }
    }

    {
      Action br = new Separator(1);
      set.add(br, -1);
    }

    {
      Cell btns;
      (btns = new FocusContainer()).layout = new FlowLayout((byte) 5);
      set.add(btns, -1);

      // Both buttons are given the longer of the two labels as sample text.
      String text = okText.length() > cancelText.length() ? okText : cancelText;
      Action labelOrSpacer2;
      (labelOrSpacer2 =
              new TextButton().setText(okText, true, true).withSampleText(text).withAlignment(2))
          .createItem(this, Boolean.TRUE);
      btns.add(labelOrSpacer2, -1);
      (labelOrSpacer2 = new TextButton()
              .setText(cancelText, true, true)
              .withSampleText(text)
              .withAlignment(2))
          .createItem(this, Boolean.FALSE);
      btns.add(labelOrSpacer2, -1);
    }

    Cell source = set;
    {
      JsonArray colors = (JsonArray) UserSettings.get(new JsonArray(), "app", "color_history");
      row = (Cell) source.childAt(0); // pickers and fields
      source = (Cell) row.childAt(row.childCount() - 1); // field column
      source = (Cell) source.childAt(source.childCount() - 1); // swatches
      int count = source.childCount();
      int size = colors.size(), curr = 0;
      Widget z;
      // Swatches take history colors in order; past the end of the history, or for an item that is
      // not an int, opaque black is used.
      for (int i = 0; i < count; i++) {
        z = source.childAt(i);
        z.style.setNormalColors(
            0x00123456, curr >= size ? 0xff000000 : Conversions.intOr(colors.getItem(curr++), 0xff000000));
      }
      // The last three swatches are then overwritten from the end with black, 0 and white: with
      // four history colors, swatches 0-3 show them, 4-8 and 11 are black, 10 is 0 and 9 is white.
      z = source.childAt(count - 1);
      z.style.setNormalColors(0x00123456, 0xff000000);
      z = source.childAt(count - 2);
      z.style.setNormalColors(0x00123456, 0);
      z = source.childAt(count - 3);
      z.style.setNormalColors(0x00123456, 0xffffffff);
    }

    set.showAt(this, 0, 1, true);
    // The fields are filled after the dialog is shown, from the label's current hex text,
    // replacing the initial texts given by addField.
    setColorFields(row, Conversions.parseHex(getText()), true, true, true);
  }

  @Override
  public final void paintContent(Painter graphics) {

    graphics.setFont(style.getFont());
    // The getColor value is saved before the swatch is filled and restored for the text.
    int text = graphics.getColor(), color;
    // The swatch is twice the height wide less a 2-pixel gap: a height of 16 gives w = 32, a
    // 30-pixel swatch, and text from x = 32.
    int h = graphics.getHeight3(), w = h << 1;
    int swatchWidth = w - 2;
    // A color that is not opaque is drawn as two gray halves instead, each 15 pixels wide in a
    // 30-pixel swatch.
    if (ColorSearch.isOpaque(color = Conversions.parseHex(getText()))) {
      graphics.setColor(color);
      graphics.fillRect(0, 0, swatchWidth, h);
    } else {
      int half = swatchWidth / 2;
      graphics.setColor(0xff666666);
      graphics.fillRect(0, 0, half, h);
      graphics.setColor(0xff999999);
      graphics.fillRect(half, 0, half, h);
    }

    graphics.translate(w, 0.0);
    graphics.setColor(text);
    super.paintContent(graphics);
  }

  @Override
  public final boolean checkReady() {
    // Nothing has to load, so the picker reports ready at once.
    return true;
  }

  @Override
  public final int measureWidth(Renderer graphics, int flags, int widthInfo, int left, int right) {
    // Twice the renderer's getWidth() is reserved ahead of the text width that the superclass
    // measures.
    return (graphics.getWidth() << 1) // drawn color
        + super.measureWidth(graphics, flags, widthInfo, left, right);
  }

  @Override
  public final void dispatch(int event, Object source, Object value) {
    // The source is cast to Action before handleEvent receives it.
    handleEvent(event, (Action) source, value);
  }
}
