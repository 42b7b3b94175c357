/*
 * Refills the next two lists after an encoder list whenever its selection changes. The selected
 * entry is a triple of a value, an FFmpeg encoder name and an optional chain of option entries.
 * Video encoders fill the format list with pixel format names and audio encoders fill it with
 * sample sizes in bits. The option entries, when present, fill the other list and drive the format
 * list through SelectionChangeListener.
 */
package lib;

import org.bytedeco.ffmpeg.avcodec.AVCodec;
import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacpp.IntPointer;

/** Fills the format and option lists that follow the selected encoder. */
final class PixelFormatPopulator implements Listener {
	@Override public final void dispatch(int msg, Object src, Object param) {
		final ObjectListOption events, it = (ObjectListOption)src;
		final Cell sdlwindow;
		final int j = (sdlwindow = (Cell)WidgetUtils.getAncestor(it, 1)).indexOfChild(it);
		final ObjectListOption units = (ObjectListOption)WidgetUtils.findChild(sdlwindow, ObjectListOption.class, true, 1, false, j);
		(events = (ObjectListOption)WidgetUtils.findChild(sdlwindow, ObjectListOption.class, true, 2, false, j)).clearItems();
		{
			final Triple state; final AVCodec avc = avcodec.avcodec_find_encoder_by_name((String)(state = (Triple)it.getSelected()).second);
			// An entry whose value is Integer.MIN_VALUE just copies its own text as the only
			// format and disables the option list.
			if (Integer.MIN_VALUE == (int)state.first) {
				events.addOption(it.getText(), null, true, (Integer)state.first);
				units.setEnabled(false, false, true);
			}
			else {
				// FFmpeg ends each format array with a negative value, which stops the loop; type
				// 0 is video and 1 is audio.
				if (avc.type() == 0) { int pk; final IntPointer ps = avc.pix_fmts(); for (int b = 0; (pk = ps.get(b)) >= 0; ++b) {
					events.addOption(avutil.av_get_pix_fmt_name(pk).getString(), null, true, pk);
				}
					events.persistItems();
					CodecOptionsPage.selectFormatOption(events, "pixel_format_default");
					/* Mark the yuvj formats for MJPEG. */
					if (avc.id() == 7/* AV_CODEC_ID_MJPEG */) for (int a = events.getItemCount(); --a >= 0;) {
						events.setOptionChecked(a, events.getItem(a).startsWith("yuvj"));
					}
				}
				else if (avc.type() == 1) { int pk; final IntPointer ps = avc.sample_fmts(); for (int b = 0; (pk = ps.get(b)) >= 0; ++b) {
					// Bytes per sample shifted left by 3 gives bits, so a 2-byte format shows as
					// 16.
					events.addOption(String.valueOf(avutil.av_get_bytes_per_sample(pk) << 3), null, true, pk);
				}
					events.persistItems();
					CodecOptionsPage.selectFormatOption(events, "sample_format_default");
				}
				else throw new IllegalArgumentException(String.valueOf(avc.type()));
				if (state.third != null) {
					units.clearItems();
					((Chainable<Quadruple>)state.third).isEmpty(); units.setTooltip((String)((Quadruple)((Chainable<Quadruple>)state.third).peek()).second);
					for (int a = 0, count = ((Chainable<Quadruple>)state.third).size(); a < count; ++a) {
						final Quadruple partition; units.addOption(Conversions.toDecimalString((int)(partition = (Quadruple)((Chainable<Quadruple>)state.third).get(a)).first), (String)partition.third, true, (Integer)partition.fourth);
					}
					units.setEnabled(true, false, true);
					units.createItem(new SelectionChangeListener(this, events), events);
					if (units.getItemCount() > 0) {
						// Once the first option is selected, the method returns before the layout
						// request below.
						units.setSelectedIndex(0, true, false);
						return;
					}
				}
				else {
					units.setEnabled(false, false, true);
				}
			}
		}
		events.requestLayout(true);
	}
}
