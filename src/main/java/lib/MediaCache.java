/*
 * MediaCache builds a CacheEntry for every item of every track in the view group and sorts the
 * list. It fills the two codec option lists from one probed reader. The list is later handed to
 * reportFile, which submits a ClipExporter job to the top page's audio control panel.
 */
package lib;

public final class MediaCache
{
	public final ViewGroup group;

	public final ObjectList entries = new ObjectList();

	public final ObjectListOption firstList = new ObjectListOption();
	public final ObjectListOption secondList = new ObjectListOption();

	public MediaCache(ViewGroup group)
	{
		this.group = group;

		for(int trackIndex = 0, tracks = group.childCount(); trackIndex < tracks; ++trackIndex)
		{
			NodeGroup track = (NodeGroup)group.childAt(trackIndex);

			TrackContent timeline = track.getContent();

			for(int i = 0, len = timeline.count(); i < len; ++i)
			{
				Environment item = timeline.get(i);
				this.entries.add(new CacheEntry(item));
			}
		}

		this.entries.sorted();

		ReaderHolder player = new ReaderHolder("1.mkv", true, true);
		// The same reader fills the first list with stream kind 0 and the second with kind 1.
		CodecSupport.populateCodecOption(player.input, true, 0, 0, null, this.firstList, this.group.root.strings, false);
		CodecSupport.populateCodecOption(player.input, true, 1, 0, null, this.secondList, this.group.root.strings, false);
	}

	public static boolean containsMatch(ObjectList list, int value)
	{
		// An empty list gives false; otherwise the first entry with isSame(value) true ends the
		// search.
		for(int i = list.size(); --i >= 0;)
		{
			CacheEntry item = (CacheEntry)list.get(i);

			if(item.isSame(value))
			{
				return true;
			}
		}

		return false;
	}

	protected final void reportFile(EncoderSettings settings)
	{
		String label = new StringBuilder(String.valueOf(this.group.root.strings.getString(10000003, null))).append(" ").append(settings.tempFile.getAbsolutePath()).toString();
		// The header is trimmed to its size before the export job is submitted; the metadata map
		// has nothing to trim.
		settings.header.copy2();

		Project project = this.group.root.project;

		// The title "v2pLFN" becomes "v2pLFNA" whenever the top byte of backgroundColor is not
		// 0xFF.
		if("v2pLFN".equals(settings.title))
		{
			if((project.backgroundColor & 0xFF000000) == 0xFF000000)
			{
			}
			else
			{
				settings.title = "v2pLFNA";
			}
		}

		// The job gets the label, the settings, every cache entry, and the project's audio flag
		// and background color.
		this.group.root.screen.getTopPage().getAudioPanel().controlPanel.submit(ClipExporter.class, label, settings, this.entries, Boolean.valueOf(project.hasAudio), Integer.valueOf(project.backgroundColor));
	}
}
