/*
 * DiskSpaceChecker answers an action in a menu dialog. It always closes the dialog three levels
 * above the action. For value 1002 it probes the export settings and compares the free space on
 * the temp file's volume with the required size. If there is enough space, it submits the export
 * through MediaCache.reportFile; otherwise it shows a warning prompt, whose PathMatchListener
 * submits the export only when the yes item is chosen.
 */
package lib;

import java.io.File;
import java.io.IOException;

public final class DiskSpaceChecker
	implements Listener
{
	final MediaCache owner;

	private final LocalizedResources strings;

	public DiskSpaceChecker(MediaCache cache, LocalizedResources strings)
	{
		this.owner = cache;
		this.strings = strings;
	}

	public final void dispatch(int index, Object node, Object context)
	{
		Action action = (Action)node;
		Integer value = (Integer)context;

		MenuDialog dialog = (MenuDialog)WidgetUtils.findChild(action, 3);
		dialog.close(true);

		if(value.intValue() == 1002)
		{
			Cell vertex = (Cell)WidgetUtils.findChild(dialog, new int[] { 0, 0 });
			GridLayout layout = (GridLayout)vertex.layout;
			// The required size is taken from the tag of the Action in column 1 of the
			// grid's last row.
			Action input = (Action)layout.getChild(1, layout.getRowCount() - 1);

			// The tag must hold a Long; any other type fails the cast.
			long requiredSpace = (Long)input.tag;

			Cell panel = (Cell)dialog.childAt(0);
			EncoderSettings props = FormatProbe.probeStreamInfo(panel, 1, false, this.owner.group.root, (Environment)this.owner.entries.get(0), 0);

			File file = props.tempFile;
			long freeSpace;

			// a missing file is created briefly so the free space of its volume can be queried
			try
			{
				// If the file is missing, it is created for the query and then deleted. If it
				// can't be created, the check ends with an IOException.
				if(file.exists())
				{
					freeSpace = file.getUsableSpace();
				}
				else if(file.createNewFile() == true)
				{
					freeSpace = file.getUsableSpace();
					file.delete();
				}
				else
				{
					throw new IOException(Integer.toString(-1213));
				}
			}
			catch(IOException e)
			{
				// rethrow lets the checked IOException leave dispatch without a throws clause.
				throw DiskSpaceChecker.<RuntimeException>rethrow(e);
			}

			// Equal free and required space counts as too little, so the warning shows even then.
			if(freeSpace <= requiredSpace)
			{
				String strYes = this.strings.getString(1201, null);
				String strNo = this.strings.getString(1204, null);
				String noSpace = this.strings.getString(1205, null);

				TextBuffer buffer = new TextBuffer(1024);
				buffer.appendString(this.strings.getString(1000016, null));
				buffer.appendString("\n").appendString(props.tempFile.getAbsolutePath());
				buffer.appendString("\n").appendString(this.strings.getString(1225, null)).appendString(" ").appendString(Conversions.formatSize((double)freeSpace)).appendString(" ").appendString(this.strings.getString(1207, null)).appendString(" ").appendString(Conversions.formatSize((double)requiredSpace));
				buffer.appendRepeated('\n', 1).appendString(this.strings.getString(1000023, null));

				MenuDialog prompt = MenuDialog.createWithItems(noSpace, buffer.toString(), new PathMatchListener(this, strYes), props, strYes, strNo);

				prompt.showAt(action, 3, -1, false);
			}
			else
			{
				this.owner.reportFile(props);
			}

		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
}
