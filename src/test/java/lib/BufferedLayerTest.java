package lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class BufferedLayerTest {
	/**
	 * A paint of the whole window (an expose, as when a file dialog closes) draws the whole window
	 * into the offscreen picture, also where the last update did not draw: the areas it takes off
	 * the dirty list are not drawn again.
	 */
	@Test
	void aWholePaintDrawsEverythingNotOnlyTheLastUpdate() {
		BitmapFactory.register(new GraphicsFactory());
		BufferedImage screen = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
		FocusContainer window = new FocusContainer();
		BufferedLayer layer = new BufferedLayer(window);
		layer.setHost(host(screen));
		window.style.setColors(0xff000000, 0xffff0000, 0xff000000, 0xffff0000, 0xff000000, 0xff000000);
		layer.onResize(20, 20);
		layer.apply(CanvasFactory.wrap(screen.createGraphics()), false);
		layer.invalidateRect(new IntRect(0, 0, 2, 2));
		layer.apply(CanvasFactory.wrap(screen.createGraphics()), true);

		window.style.setColors(0xff000000, 0xff0000ff, 0xff000000, 0xff0000ff, 0xff000000, 0xff000000);
		layer.invalidateRect(new IntRect(0, 0, 20, 20));
		layer.apply(CanvasFactory.wrap(screen.createGraphics()), false);
		assertEquals(0xff0000ff, screen.getRGB(10, 10));
	}

	/**
	 * A child taken out of a row while the row draws (the library moves to the main screen from the
	 * loading thread at a start with a file) ends that row's paint, not the window's.
	 */
	@Test
	void aChildRemovedWhileDrawingEndsOnlyItsRowsPaint() {
		BitmapFactory.register(new GraphicsFactory());
		BufferedImage screen = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
		FocusContainer window = new FocusContainer();
		window.layout = new BoxLayout2((byte) 1);
		FocusContainer row = new FocusContainer();
		row.layout = new BoxLayout2((byte) 2);
		row.add(new FocusContainer() {
			@Override
			public void paintContent(Painter painter) {
				row.removeAt(2);
			}
		}.setPreferredSize(5, 5, true), -1);
		row.add(new FocusContainer().setPreferredSize(5, 5, true), -1);
		row.add(new FocusContainer().setPreferredSize(5, 5, true), -1);
		window.add(row.setPreferredSize(-100, -100, true), -1);
		BufferedLayer layer = new BufferedLayer(window);
		layer.setHost(host(screen));
		layer.onResize(20, 20);
		layer.apply(CanvasFactory.wrap(screen.createGraphics()), false);
		assertEquals(2, row.childCount());
	}

	/**
	 * In a column that picks its form by alignment (22) and is laid out as a plain column, a child
	 * that grows pushes the children below it down.
	 */
	@Test
	void aGrowingChildPushesTheNextDownInAnAlignedColumn() {
		BitmapFactory.register(new GraphicsFactory());
		BufferedImage screen = new BufferedImage(40, 60, BufferedImage.TYPE_INT_ARGB);
		FocusContainer window = new FocusContainer();
		FocusContainer column = new FocusContainer();
		column.layout = new FlowLayout((byte) 22);
		Widget first = new FocusContainer().setPreferredSize(10, 10, true), second = new FocusContainer().setPreferredSize(10, 10, true);
		column.add(first, -1).add(second, -1);
		window.add(column, -1);
		BufferedLayer layer = new BufferedLayer(window);
		layer.setHost(host(screen));
		layer.onResize(40, 60);
		first.setPreferredSize(10, 30, true);
		assertEquals(30, second.bounds.getY());
	}

	private static HostCallbacks host(BufferedImage screen) {
		return (HostCallbacks) Proxy.newProxyInstance(BufferedLayerTest.class.getClassLoader(), new Class<?>[] {HostCallbacks.class},
				(proxy, method, args) -> method.getName().equals("getCanvas") ? CanvasFactory.wrap(screen.createGraphics()) : null);
	}
}
