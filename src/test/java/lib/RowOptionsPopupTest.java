package lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * The row options popup (504) keeps its width and its labels while values are typed.
 */
class RowOptionsPopupTest {
    private final BufferedImage screen = new BufferedImage(200, 60, BufferedImage.TYPE_INT_ARGB);
    private final GraphicsCanvas canvas = CanvasFactory.wrap(screen.createGraphics());

    /** A time field keeps its width when its text gets shorter, so the popup does not narrow. */
    @Test
    void aTimeFieldKeepsItsWidthWhileTyped() {
        TimeField field = new TimeField((byte) 0).setMillis(6025, false);
        new FocusContainer().add(field, -1);
        field.layoutIfChanged(canvas, 0, 0, 200, (byte) 1, 60, (byte) 1);
        int width = field.bounds.width;
        ((TextField) field.childAt(0)).setText("6", true, true);
        field.dirty = true;
        field.layoutIfChanged(canvas, 0, 0, 200, (byte) 1, 60, (byte) 1);
        assertEquals(width, field.bounds.width);
    }

    /** A label too narrow for its text (a popup button) cuts it at its edge, not over its neighbours. */
    @Test
    void aTextWiderThanTheLabelStaysInsideIt() {
        BitmapFactory.register(new GraphicsFactory());
        TextLabel label = new TextLabel();
        new FocusContainer().add(label.setText("Move clip down", true, true), -1);
        label.style.setColors(0xff000000, 0xffffffff, 0xff000000, 0xffffffff, 0xff000000, 0xffffffff);
        label.layoutIfChanged(canvas, 0, 0, 30, (byte) 3, 60, (byte) 1);
        label.draw(canvas);
        for (int y = 0; y < 60; y++)
            for (int x = 0; x < 200; x++)
                if (x >= label.bounds.width || y >= label.bounds.height)
                    assertEquals(0, screen.getRGB(x, y), x + "," + y);
    }
}
