/*
 * SizeEstimator estimates the output size in bytes each time it is dispatched. It stores the
 * estimate in the label's tag and shows it formatted. The duration is the progress range bar's
 * maximum divided by 1000. The "v2pLFN" format is sized from raw frames; every other format is
 * sized from the typed video and audio rates.
 */
package lib;

public final class SizeEstimator
	implements Listener
{
	private MediaCache cache;
	private final TextSelect selector;
	private final Project project;
	private final TextField videoField;
	private final TextField audioField;
	private final NoFocusLabel sizeLabel;

	public SizeEstimator(MediaCache cache, TextSelect selector, Project project, TextField videoField, TextField audioField, NoFocusLabel sizeLabel)
	{
		this.cache = cache;
		this.selector = selector;
		this.project = project;
		this.videoField = videoField;
		this.audioField = audioField;
		this.sizeLabel = sizeLabel;
	}

	public final void dispatch(int index, Object node, Object context)
	{
		long duration = (long)((PercentBar)this.cache.group.root.session.getTopPage().getScene().progressBar.getRangeBar()).maximum / 1000L;

		long value;

		if(selector != null && "v2pLFN".equals(selector.getText()))
		{
			long frames = (long)(duration * this.project.frameRate);
			// Four bytes per pixel plus 32 per frame, divided by 3. For 1920 by 1080 at 30 fps for
			// 10 units, that is 300 frames, 300 times 8294400 plus 9600, or 2488329600, divided by
			// 3 to give 829443200.
			value = (((long)(this.project.width * this.project.height << 2) * frames) + (frames << 3 << 2)) / 3L;
		}
		else
		{
			value = 0L;

			// An empty field parses to the default 0, and a null field adds nothing.
			if(videoField != null)
			{
				value += (Long)this.videoField.parseValue(Long.valueOf(0L)) * duration;
			}

			if(audioField != null)
			{
				value += (Long)this.audioField.parseValue(Long.valueOf(0L)) * duration;
			}

			// The summed rates times the duration are divided by 8; 5000000 plus 128000 over 60
			// gives 307680000, or 38460000 after division.
			value /= 8L;
		}

		this.sizeLabel.tag = value;
		this.sizeLabel.setText(Conversions.formatSize((double)value), true, true);
	}
}
