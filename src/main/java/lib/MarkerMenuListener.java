/*
 * A time field that seeks the toolbar's bottom bar. Code 10 in onEnter jumps to the entered time,
 * and event 2 opens a menu of every marker on the bar. Each menu entry sends command 309 with its
 * position back to the toolbar.
 */
package lib;

final class MarkerMenuListener extends TimeField
{
  private ExtraData owner;

  MarkerMenuListener(ExtraData parent)
  { this.owner = parent;
  }

  @Override
  public final void onEnter(int i)
  {
    if (i != 10)
      return;

    // Only code 10 seeks; every other code is ignored.
    this.owner.playerContainer.getBottomLayer().setValueChecked(this.getMillis(), i, true, true);
  }

  @Override
  public final boolean dispatchEvent(int id, int x, int y, int buttons, int modifiers)
  {
    if (id == 2)
    {
      ExtraData toolbar = this.owner;
      ScaleNumber bar = this.owner.playerContainer.getBottomLayer();
      int count;

      // With no markers no menu opens; the event still reaches the superclass.
      if ((count = bar.valueMap.size) != 0)
      {
        MenuDialog menu = new MenuDialog();
        TextBuffer text = new TextBuffer();
        SortedList markers = new SortedList();

        // Collect every marker position together with the color of its level
        for (int i = 0; i < count; i++)
        {
          IndexedList level = bar.getLevelAt(i);
          int size = level.size();
          // The level's key in valueMap becomes the colour of each of its markers, so markers of
          // one level share an entry colour.
          int color = bar.valueMap.keys[i];

          for (int j = 0; j < size; j++)
            markers.putChained((Long) level.get(j), color);
        }

        int size = markers.size;

        for (int i = 0; i < size; i++)
        {
          TextButton item = new TextButton();
          long value = (Long) markers.elementAt(i);

          text.setLength(0);
          Conversions.formatDuration(value, ":", ":", text);
          item.setText(text.toString(), true, true);

          // ExtraData.dispatch reads this menu-and-position pair for command 309 to close the menu
          // and seek.
          item.data = new Object[]
          { menu, markers.elementAt(i) };
          item.createItem(toolbar, Integer.valueOf(309));

          item.style.colorNormal = (Integer) markers.valueAt(i);
          menu.add(item, -1);
        }

        menu.showAt(this, 0, 0, true);
      }
    }

    return super.dispatchEvent(id, x, y, buttons, modifiers);
  }
}
