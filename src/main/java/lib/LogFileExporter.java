/*
 * Writes a text report about a media file, driven by the four check boxes that attach adds to the
 * cell. attachWithParent reads the boxes back by child index 0 to 3, so their order in attach must
 * stay fixed. The first adds the file name, the second and third are each passed twice to
 * writeFileInfo, and the fourth appends a time-sorted list from the bottom layer. The text is
 * saved as UTF-8 with a byte order mark, and a dialog then offers the file.
 */
package lib;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** Dumps file metadata to a plain text file. */
public final class LogFileExporter extends GraphBuilder {
	@Override final int getType() { return 0x2717; }

	@Override final void attach(Cell dst, MessageController context, MediaStream src) {
		dst.layout = new FlowLayout((byte)0x13);
		final LocalizedResources res = context.strings;
		dst.add(new CheckBox().withChecked(true).setText(res.getString(0x2908, null), true, true), -1);
		dst.add(new CheckBox().withChecked(true).setText(res.getString(0x2909, null), true, true), -1);
		dst.add(new CheckBox().withChecked(false).setText(res.getString(0x29cd, null), true, true), -1);
		dst.add(new CheckBox().withChecked(false).setText(res.getString(0x29ce, null), true, true), -1);
	}

	@Override final void attachWithParent(Cell dst, MessageController context, MediaStream src, Action param) {
		try {
			final boolean name = ((Flagged)dst.childAt(0)).isChecked(), tags = ((Flagged)dst.childAt(1)).isChecked(), times = ((Flagged)dst.childAt(2)).isChecked(), langs = ((Flagged)dst.childAt(3)).isChecked();
			final MediaStream arch = (MediaStream)src; final FfmpegMediaInfo probe = new FfmpegMediaInfo(arch.getFile()); probe.reset();
			try {
				final TextBuffer content = MediaInfoTask.writeFileInfo(probe, context.strings, probe.scale(1000L), arch.getFile().length(), true, name ? arch.getFile().getName() : null, tags, times, tags, times, new TextBuffer());
				if (langs) {
					content.appendString(System.lineSeparator());
					final ObjectMap sets = new ObjectMap();
					context.commands.getTopPage().getVideoPanel().getDocument().getBottomLayer().saveValues(sets);
					// Every value of every list goes into one sorted list with its map key kept as
					// the value, so points from both lists print interleaved in time order.
					final SortedList timing = new SortedList();
					for (final Map.Entry<Integer,Chainable<Long>> popped : (Iterable<Map.Entry<Integer,Chainable<Long>>>)sets.entrySet()) {
						for (int b = 0, count = popped.getValue().size(); b < count; ++b) {
							timing.putChained(popped.getValue().get(b), popped.getKey());
						}
					}
					content.appendString(context.strings.getString(0x29ce, null)).appendRepeated(':', 1).appendString(System.lineSeparator());
					for (int b = 0, count = timing.size; b < count; ++b) {
						content.appendRepeated(' ', 1);
						// Points from key -5452717 are marked A and all others B, giving lines
						// such as A: followed by the formatted time.
						if ((int)timing.valueAt(b) == -5452717) content.appendRepeated('A', 1);
						else content.appendRepeated('B', 1);
						content.appendString(": ");
						Conversions.formatDuration((long)timing.elementAt(b), ":", ".", content);
						content.appendString(System.lineSeparator());
					}
				}
				final String fs = ExportHelper.buildOutputName(getOutputFile(dst, 3), "txt", null);
				try (FileOutputStream ds = new FileOutputStream(fs)) {
					PathUtils.writeBom("UTF-8", ds);
					ds.write(content.toString().getBytes("UTF-8"));
				}
				final File file = new File(fs);
				final String done = context.strings.getString(0x4c7, null), open = context.strings.getString(0x4b3, null);
				MenuDialog.createWithItems(context.strings.getString(0x2717, null), file.getAbsolutePath(), new FileCompletionListener(done, param), file.getParentFile(), open, done).showDialog(param);
			} finally {
				// The probe is released even when building or writing the report fails.
				probe.release();
			}
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	/** Rethrows a checked exception without declaring it. */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so any Throwable, checked or not, leaves without being
		// declared; the caller's throw never runs.
		throw (T)thrown;
	}
}
