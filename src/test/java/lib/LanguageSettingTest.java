package lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class LanguageSettingTest {
	/** The language picked on the settings page is the one whose texts the next start reads. */
	@Test
	void chosenLanguageIsReadAtNextStart() throws Exception {
		File texts = UiHelpers.textIconFile("xx_XX");
		Object before = UserSettings.get(null, "app", "language");
		Files.write(texts.toPath(), "1=Xx\n".getBytes());
		PrintStream out = System.out;
		try {
			BitmapFactory.register(new GraphicsFactory());
			MessageController controller = new MessageController(new LocalizedResources(new File("text/en_US.txt")));
			FileMenu menu = controller.commands.getTopPage().getStatusPanel().getWorkspace().getMainMenu().getFileMenu();
			((TextSelect) menu.childAt(UiHelpers.indexOfItem(menu, 430))).setText("xx_XX", true, true);
			assertEquals("xx_XX", LocalizedResources.currentLanguage());

			// -version prints text 1 of the texts the start chose.
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			System.setOut(new PrintStream(printed));
			FfmpegLauncher.launch(new String[] {"-version"});
			assertTrue(printed.toString().startsWith("Xx 1."), printed.toString());
		} finally {
			System.setOut(out);
			texts.delete();
			UserSettings.store(before, "app", "language");
		}
	}

	/** A style file put beside the shipped default, the one libjp.json names, is offered on the settings page. */
	@Test
	void styleFileBesideTheDefaultIsListed() throws Exception {
		File style = new File("style/xx.json");
		Files.write(style.toPath(), "{}".getBytes());
		try {
			BitmapFactory.register(new GraphicsFactory());
			MessageController controller = new MessageController(new LocalizedResources(new File("text/en_US.txt")));
			FileMenu menu = controller.commands.getTopPage().getStatusPanel().getWorkspace().getMainMenu().getFileMenu();
			assertTrue(((TextSelect) menu.childAt(UiHelpers.indexOfItem(menu, 422))).indexOf("xx") >= 0);
		} finally {
			style.delete();
		}
	}
}
