/*
 * Writes small scripts in the ASS layout to temporary files, with and without a byte order mark.
 * It checks that FileRenderer reads the Format line of the Events section. It also checks that,
 * for a time in milliseconds, it returns the raw line of the dialogue event active then, or
 * nothing.
 */
package lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileRendererTest {
	/**
	 * Two events, 1.00 to 2.50 s and 3.00 to 4.00 s, with a gap between them. The first text holds
	 * a comma, so the text field must take the rest of the line. The Format line has ten fields,
	 * so counting from 0, Start is 1 and Text is 9.
	 */
	private static final String SCRIPT = "[Script Info]\nPlayResX: 640\nPlayResY: 480\n\n"
			+ "[V4+ Styles]\nFormat: Name, Fontname, Fontsize\nStyle: Default,Arial,20\n\n"
			+ "[Events]\nFormat: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
			+ "Dialogue: 0,0:00:01.00,0:00:02.50,Default,,0,0,0,,Hi, there\n"
			+ "Dialogue: 0,0:00:03.00,0:00:04.00,Default,,0,0,0,,Second\n";

	@TempDir
	Path dir;

	/**
	 * Writes the BOM bytes, then the text encoded in cs. An empty BOM array gives a file with no
	 * mark.
	 */
	private String write(String name, byte[] bom, String text, java.nio.charset.Charset cs) throws Exception {
		File f = dir.resolve(name).toFile();
		byte[] body = text.getBytes(cs);
		byte[] all = new byte[bom.length + body.length];
		System.arraycopy(bom, 0, all, 0, bom.length);
		System.arraycopy(body, 0, all, bom.length, body.length);
		Files.write(f.toPath(), all);
		return f.getPath();
	}

	private static String textAt(FileRenderer r, long time) {
		TextBuffer b = new TextBuffer(64);
		r.prepareText(time, b);
		return b.toString();
	}

	/** Events are served whole, line end included. */
	private static void assertServesEvents(FileRenderer r) {
		EventFormat f = r.getEventFormat();
		assertEquals(1, f.startIndex);
		assertEquals(9, f.textIndex);
		// 1500 ms falls inside the first event, 2600 ms in the gap between events, and 3500 ms
		// inside the second.
		assertEquals("0,0:00:01.00,0:00:02.50,Default,,0,0,0,,Hi, there\n", textAt(r, 1500));
		assertEquals("", textAt(r, 2600));
		assertEquals("0,0:00:03.00,0:00:04.00,Default,,0,0,0,,Second\n", textAt(r, 3500));
		// Going back in time restarts the scan.
		assertEquals("0,0:00:01.00,0:00:02.50,Default,,0,0,0,,Hi, there\n", textAt(r, 1000));
	}

	@Test
	void readsEventsOfAUtf8Script() throws Exception {
		assertServesEvents(new FileRenderer(write("a.ass", new byte[0], SCRIPT, StandardCharsets.UTF_8)));
	}

	@Test
	void detectsUtf16ByteOrderMarks() throws Exception {
		// FF FE marks little-endian and FE FF big-endian, each matching the charset used for the
		// body.
		assertServesEvents(new FileRenderer(write("le.ass", new byte[] {(byte) 0xFF, (byte) 0xFE}, SCRIPT,
				StandardCharsets.UTF_16LE)));
		assertServesEvents(new FileRenderer(write("be.ass", new byte[] {(byte) 0xFE, (byte) 0xFF}, SCRIPT,
				StandardCharsets.UTF_16BE)));
	}

	@Test
	void rejectsScriptsWithoutEventsOrText() throws Exception {
		// The first script has no Events section, and the second has one whose Format lacks a Text
		// field. Both are refused in the constructor.
		String noEvents = write("n.ass", new byte[0], "[Script Info]\nTitle: x\n", StandardCharsets.UTF_8);
		assertThrows(IllegalArgumentException.class, () -> new FileRenderer(noEvents));
		String noText = write("t.ass", new byte[0], "[Events]\nFormat: Layer, Start, End\n", StandardCharsets.UTF_8);
		assertThrows(IllegalArgumentException.class, () -> new FileRenderer(noText));
	}
}
