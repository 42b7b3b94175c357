package lib;

/**
 * TextSelect.SelectListener.
 *
 * (ru) Закрывает меню и выбирает нажатый пункт.
 *
 * (en) Closes the menu and selects the clicked item.
 */
final class SelectListener implements Listener {

    private TextSelect owner;

    private SelectListener(TextSelect owner) {
        this.owner = owner;
    }

    @Override
    public final void dispatch(int i, Object source, Object graph) {
        final TextLabel item = (TextButton) source;
        final MenuDialog menu = (MenuDialog) graph;
        // The menu closes before the selection changes.
        menu.close(true);
        // Picking the current item fires no selection change.
        if (!item.getText().equals(owner.getText())) {
            owner.setText(item.getText(), true, true);
        }
    }

    SelectListener(TextSelect owner, byte unused) {
        this(owner);
    }
}
