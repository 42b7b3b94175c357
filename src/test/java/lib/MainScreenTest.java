package lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class MainScreenTest {
	/** Builds the main screen as AWT_1080 does, with the shipped texts: a missing id throws. */
	@Test
	void mainScreenFindsEveryTextItUses() {
		BitmapFactory.register(new GraphicsFactory());
		BlockWriter.register(new Tracked());
		MessageController controller = new MessageController(new LocalizedResources(new File("text/en_US.txt")));
		CodecSupport.applyDefaults(controller);

		MainContainer page = controller.commands.getTopPage();
		// The toolbar's buttons are found by the id they dispatch.
		for (int id : new int[] {301, 302, 303, 304, 305, 306, 307, 308, 311, 313, 318})
			assertTrue(UiHelpers.indexOfItem(page.getVideoPanel().getDocument().getControlLayer(), id) >= 0);
		// applyDefaults disables the audio bar's connect button, not the icon bar's save button.
		assertFalse(page.getAudioPanel().childAt(2).enabled);
		assertEquals(6, page.getStatusPanel().getWorkspace().getMainMenu().getBrowser().getIconBar().childCount());
	}
}
