package lib;

/**
 * TextSelect.
 *
 * (ru) Кнопка, выбирающая одну из строк списка через всплывающее меню.
 *
 * (en) Button that selects one of a list of strings through a popup menu.
 */
public class TextSelect extends TextButton implements ValueNode {

    /**
     * (ru) Выбранный индекс
     * (en) Selected index
     */
    public int selectedIndex = -1;

    /**
     * (ru) Строки элементов меню; начальная ёмкость 8.
     * (en) Menu item strings; initial capacity 8.
     */
    private final ArrayVector items;

    private TextSelect(byte ok) {
        setName("TextSelect");
        this.items = new ArrayVector(8);
    }

    public TextSelect() {
        this((byte) 0);
    }

    /**
     * (ru) Быстрое добавление нескольких элементов списка.
     * (en) Quick adding for multiple items to list.
     */
    public final TextSelect addItems(String... values) {
        for (String v : values) {
            addItem(v);
        }
        return this;
    }

    /**
     * (ru) Добавить новый элемент
     * (en) Add new item
     */
    public TextSelect addItem(String v) {
        items.add(v);
        // (ru) первый добавленный пункт становится выбранным.
        // (en) The first added item becomes selected.
        if (selectedIndex < 0) {
            // The first item added becomes selected; later additions keep the current selection.
            selectedIndex = 0;
        }
        return this;
    }

    /**
     * (ru) Получить строку по индексу
     * (en) Get string by index
     */
    public final String getItem(int index) {
        return (String) items.get(index);
    }

    @Override
    public final  TextSelect setText(String v, boolean changeWidth, boolean layout) {
        // Text not in the list gives -1, which passes the upper-bound check and leaves the select
        // empty.
        return setSelectedIndex(indexOf(v), changeWidth, layout);
    }

    /**
     * (ru) Выбрать пункт по его тексту
     * (en) Select item by its text
     */
    public final TextSelect selectItem(String v) {
        int i;
        if ((i = indexOf(v)) < 0) return this;
        selectedIndex = i;
        relayout(this, null);
        return this;
    }

    /**
     * (ru) Индекс пункта с данным текстом
     * (en) Index of the item with the given text
     */
    public final int indexOf(String v) {
        return items.indexOf(v);
    }

    /**
     * (ru) Получить количество опций в списке
     * (en) Get options count in list
     */
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getValue() {
        return selectedIndex;
    }

    public final TextSelect setSelectedIndex(int index, boolean changeWidth, boolean layout) {
        // Only the upper bound is checked. Any negative index is accepted and makes isEmpty()
        // true.
        if (index >= items.size()) {
            throw new IndexOutOfBoundsException(String.valueOf(index));
        }
        // Reselecting still requests layout. With layout, the press runs before
        // requestLayout(true); without it, after requestLayout(false).
        if (selectedIndex == index) {
            if (layout) {
                if (changeWidth) {
                    super.onPress(index, -1, -1);
                }
                requestLayout(true);
            } else {
                requestLayout(false);
                if (changeWidth) {
                    super.onPress(index, -1, -1);
                }
            }
        } else {
            // The old index is kept so a failing press handler leaves the selection unchanged.
            int lastSelectedIndex = selectedIndex;
            selectedIndex = index;
            if (!layout) {
                requestLayout(false);
            }
            if (changeWidth) {
                try {
                    super.onPress(index, -1, -1);
                } catch (Exception e) {
                    // Restore the selection, then rethrow so the caller still sees the failure.
                    selectedIndex = lastSelectedIndex;
                    throw e;
                }
            }
            if (layout) {
                requestLayout(true);
            }
        }
        return this;
    }

    public TextButton decorate(TextButton b, int i) {
        return b;
    }

    /**
     * (ru) Открыть меню со всеми пунктами.
     * (en) Open the menu with all items.
     */
    @Override
    public final void onPress(int id, int x, int y) {
        if (items.isEmpty()) return;
        MenuDialog md = new MenuDialog();
        SelectListener sl = new SelectListener(this, (byte) 0);
        TextButton tb;
        int maxTextWidth = 0;
        // Counts characters, not pixels. Padding is (4 - min(4, longest)) << 3, because - binds
        // before <<. A longest item of 2 gives 16; 4 or more gives 0.
        int i = items.size();
        while (--i >= 0) {
            maxTextWidth = MathUtil.max(maxTextWidth, ((String) items.get(i)).length());
        }
        // (ru) дополнительный отступ для коротких пунктов
        // (en) extra padding for short items
        int padding = 4 - MathUtil.min(4, maxTextWidth) << 3;
        int count = items.size();
        for (i = 0; i < count; i++) {
            (tb = new TextButton()).setText((String) items.get(i), true, true).createItem(sl, md);
            tb.style.setPadding(tb.style.paddingTop, tb.style.paddingBottom, padding, padding, true);
            md.add(decorate(tb, i), -1);
        }
        // The menu opens at the selected item, or at the first item when nothing valid is
        // selected.
        md.showAt(this, isEmpty() ? 0 : selectedIndex, 0, true);
    }

    /**
     * (ru) Удалить все пункты.
     * (en) Remove all items.
     */
    public TextSelect clearItems() {
        items.clearNulls();
        selectedIndex = -1;
        return this;
    }

    /**
     * (ru) Вызывается для каждого пункта до перестроения списка.
     * (en) Called for each item before the list is rebuilt.
     */
    public void restoreItem(Chainable mutable, int index) {
    }

    /**
     * (ru) Вызывается для каждого пункта после перестроения списка.
     * (en) Called for each item after the list is rebuilt.
     */
    public void saveItem(Chainable mutable, int index) {
    }

    /**
     * (ru) Перестроить список пунктов через таблицу.
     * (en) Rebuild the item list through a map.
     */
    public final void persistItems() {
        if (items.isEmpty()) return;
        // restoreItem runs for every item before the list is cleared and saveItem after each
        // re-add. Both receive the map value for that text.
        final Graph menu = new ArrayMap(getItemCount());
        int h = getItemCount();
        for (int i = 0; i < h; i++) {
            ObjectList obj = new ObjectList();
            menu.patch(getItem(i), obj);
            restoreItem(obj, i);
        }
        // clearItems followed by addItem leaves the first item selected, whatever was selected
        // before.
        clearItems();
        h = menu.size();
        for (int i = 0; i < h; i++) {
            addItem((String) menu.elementAt(i));
            saveItem((Chainable) menu.valueAt(i), i);
        }
    }

    /**
     * (ru) Экземпляр пустой, когда индекс вне диапазона пунктов.
     * (en) Instance is empty when the index is outside the item range.
     */
    @Override
    public final boolean isEmpty() {
        // Covers -1 as well as an index left past the end of a shorter list.
        return !(selectedIndex >= 0 && selectedIndex < items.size());
    }

    @Override
    public final String getText() {
        return isEmpty()
               ? null
               : getItem(selectedIndex);
    }

    @Override
    public final void paintContent(Painter ctx) {
        super.paintContent(ctx);
        // (ru) область треугольника
        // (en) triangle area
        int indent, triangleWidth;
        // The triangle is one 'H' wide and half the font height tall.
        triangleWidth = LibUtils.applyPercent(ctx.charWidth2('H'), 100);
        indent = LibUtils.applyPercent(ctx.getHeight3(), 50);
        int xLast, xAnchor, xHypotenuse;

        // The triangle is right-aligned inside the content width: xLast is the right edge,
        // xHypotenuse its left edge and xAnchor the apex between them.
        xAnchor = (xHypotenuse = (xLast = bounds.width - style.offsetRight
                                  - style.offsetLeft) - triangleWidth)
                  + triangleWidth / 2;
        int y1, y3;
        // It is vertically centred, with the apex below the top edge, so it points down.
        y3 = (y1 = (layoutBounds.height - indent) / 2) + indent;

        ctx.fillPolygon(
            new int[] { xHypotenuse, xLast, xAnchor },
            new int[] { y1, y1, y3 });
    }

    @Override
    public final int measureWidth(Renderer ctx, int fixedSize, int padding, int lastSize, int scaledUnits) {
        ctx.useFont(style.getFont());
        int max = 0;
        int i = items.size();
        while (--i >= 0) {
            int textWidth;
            if ((textWidth = ctx.measureText((String) items.get(i))) > max) {
                max = textWidth;
            }
        }
        // 125% of an 'H' width is reserved beyond the widest item for the triangle.
        return max
               + LibUtils.applyPercent(
                   ctx.charWidth2('H'),
                   125);
    }

    @Override
    public final TextLabel setText(String s, boolean b) {
        return setText(s, false, b);
    }
}
