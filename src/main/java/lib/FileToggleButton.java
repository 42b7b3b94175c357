package lib;

import java.io.File;

/**
 * FileToggleButton.
 *
 * (ru) Кнопка-переключатель, показывающая разные изображения для двух состояний.
 *
 * (en) Toggle button showing different images for its two states.
 */
public final class FileToggleButton extends ImageButton implements Flagged {

    private PixelSource currentSource = null;
    private File toggledImageFile = null;
    private PixelSource initialFile = null;
    public File fileOverride = null;
    public boolean toggled = false;

    @Override
    public final Style createStyle() {
        return super.createStyle()
                    .setBorderSizeAndColor(0, 0x123456);
    }

    /**
     * (ru) Запоминает источник изображения для невыбранного состояния.
     * (en) Remembers the image source for the untoggled state.
     */
    @Override
    public final boolean applyImage(PixelSource source, boolean smooth) {
        // The last applied source is shown again when untoggled without an image file.
        currentSource = source;
        if (initialFile == null && imageFile == null) initialFile = source;
        return super.applyImage(source, smooth);
    }

    /**
     * (ru) Переключить состояние и показать соответствующее изображение.
     * (en) Switch the state and show the matching image.
     */
    private void toggle(boolean toggled, int id, int hl, int od, boolean generateEvent) {
        // Setting the same state does nothing and generates no event.
        if (this.toggled == toggled) return;
        this.toggled = toggled;
        if (toggled) {
            // Toggled shows fileOverride if set, else initialFile.
            if (fileOverride == null) {
                super.applyImage(initialFile, true);
            } else {
                super.setImageFile(this.fileOverride);
            }
        } else {
            // Untoggled prefers the file from setImageFile over the last applied source.
            if (this.toggledImageFile == null) {
                super.applyImage(currentSource, true);
            } else {
                super.setImageFile(this.toggledImageFile);
            }
        }
        // The press event fires only after the image has switched.
        if (generateEvent) {
            super.onPress(id, hl, od);
        }
    }

    public final FileToggleButton setToggledState(boolean toggled, boolean r) {
        toggle(toggled, 0, 0, 0, r);
        return this;
    }

    /** Shows the state without generating an event. */
    public final FileToggleButton setSelected(boolean toggled) {
        return setToggledState(toggled, false);
    }

    public final FileToggleButton setToggled(boolean toggled) {
        // Always generates an event, as does setChecked.
        return setToggledState(toggled, true);
    }

    /**
     * (ru) Проверить, включена ли кнопка.
     * (en) Check the button is toggled.
     */
    @Override
    public final boolean isChecked() {
        return toggled;
    }

    @Override
    public final void onPress(int i, int w, int h) {
        toggle(!toggled, i, w, h, true);
    }

    @Override
    public final Flagged setChecked(boolean toggled) {
        return setToggledState(toggled, true);
    }

    /**
     * (ru) Установить файл изображения для невыбранного состояния
     * (en) Set image file for the untoggled state
     */
    @Override
    public final FileToggleButton setImageFile(File file) {
        // Calls from toggle use super.setImageFile, so they do not overwrite this file.
        this.toggledImageFile = file;
        return (FileToggleButton) super.setImageFile(file);
    }
}
