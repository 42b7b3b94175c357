/*
 * Renders a contact sheet: a header of media information followed by a grid of frames taken at
 * even intervals, each stamped with its time, saved as one image. writeTo and readFrom carry
 * ThumbnailParams through a binary stream in one fixed field order. execute works from the params
 * restored there or set by writeTo. Progress and the output path are kept in fields that getType
 * and getSummary report.
 */
package lib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThumbnailJob extends Job2 {
	private ThumbnailParams params;
	private double progress = 0.0;
	private String outputPath;
	
	/**
	 * Reports progress as a whole number. execute raises it by 100 / (rows * columns) per frame,
	 * so it climbs from 0 toward 100.
	 */
	@Override
	public final int getType() {
		return (int)this.progress;
	}
	@Override
	public final String getSummary() {
		return this.outputPath;
	}
	@Override
	public final void writeTo(DataWriter paramBinarySerializer, Object... paramVarargs) {
		this.params = (ThumbnailParams)paramVarargs[0];
		ThumbnailParams p = this.params;
		DataWriter r = paramBinarySerializer;
		ThumbnailParams o = p;
		// The field order here must match readFrom exactly; the leading version int is read there
		// and discarded.
		r.writeInt(CodecSupport.getVersionMajor());
		r.writeInt(o.width);
		r.writeString(o.sourceFile.getAbsolutePath());
		r.writeString(o.sourceName);
		r.writeInt(o.height);
		r.writeLong(o.startOffset);
		r.writeLong(o.endOffset);
		r.writeInt(o.columns);
		r.writeInt(o.rows);
		r.writeInt(o.spacing);
		r.writeInt(o.margin);
		r.writeBoolean(o.showName);
		r.writeBoolean(o.showTimes);
		r.writeBoolean(o.useRange);
		r.writeString(o.fontName);
		r.writeInt(o.fontSize);
		r.writeInt(o.offsetX);
		r.writeInt(o.textColor);
		r.writeString(o.outputFile.getAbsolutePath());
		r.writeInt(o.bufferSize);
		r.writeString(o.format);
	}
	
	@Override
	public final void readFrom(DataReader paramBinaryDeserializer) {
		this.params = new ThumbnailParams();
		ThumbnailParams p = this.params;
		DataReader v1 = paramBinaryDeserializer;
		ThumbnailParams w = p;
		v1.readInt();
		w.width = v1.readInt();
		w.sourceFile = new File(v1.readString(0));
		w.sourceName = v1.readString(0);
		w.height = v1.readInt();
		w.startOffset = v1.readLong();
		w.endOffset = v1.readLong();
		w.columns = v1.readInt();
		w.rows = v1.readInt();
		w.spacing = v1.readInt();
		w.margin = v1.readInt();
		w.showName = v1.readBoolean();
		w.showTimes = v1.readBoolean();
		w.useRange = v1.readBoolean();
		w.fontName = v1.readString(0);
		w.fontSize = v1.readInt();
		w.offsetX = v1.readInt();
		w.textColor = v1.readInt();
		w.outputFile = new File(v1.readString(0));
		w.bufferSize = v1.readInt();
		w.format = v1.readString(-1);
	}
	
	@Override
	public final boolean execute(LocalizedResources paramIResourceFormatter) throws IOException {
		// Opens the reader on the media file, using the stream index stored in bufferSize and the
		// chosen format.
		FrameReader v = ExportHelper.openWriter(this.params.outputFile, null, -1L, this.params.bufferSize, this.params.format);
		BitmapFactory f2 = null;
		try {
			this.progress = 0.0;
			long b, d;
			b = 0L;// start position
			d = v.readTimestamp(1000L);// end position
			if (this.params.useRange) {
			 	b = this.params.startOffset;d = this.params.endOffset;
			}
			int w, w2, h;
			w = this.params.width;// total width
			// Cell width splits the total width minus columns + 1 spacing gaps; e.g. 960 wide, 3
			// columns and spacing 12 give (960 - 48) / 3 = 304. The frame is then scaled to that
			// width keeping its ratio, so 1920x1080 becomes 304x171. Zero columns throws
			// ArithmeticException.
			w2 = (w - this.params.spacing * (this.params.columns + 1)) / this.params.columns;
			IntSize size = new IntSize(v.getWidth(), v.getHeight());
			size.setWidthKeepRatio(w2);
			v.setSize(size.width, size.height);
			// Grid height stacks rows frames plus rows + 2 margins; e.g. 6 rows of 171 with margin
			// 10 give 1026 + 80 = 1106.
			h = size.height * this.params.rows + this.params.margin * (this.params.rows + 2);
			TextBuffer f = MediaInfoTask.writeFileInfo(((ReaderHolder)v).input, paramIResourceFormatter, d - b, this.params.outputFile.length(), !this.params.useRange, (this.params.showName ? this.params.outputFile.getName() : null), this.params.showTimes, false, true, false, new TextBuffer());
			BitmapFactory f1;
			Painter g;
			// A 1 by 1 scratch bitmap supplies a painter to measure the font's line height before
			// the real sheet size is known.
			f1=BitmapFactory.create(1, 1, 0, true);
			g=f1.getFormat();
			Font2 f3 = Loader2.load(this.params.fontName, false, null, 0, this.params.fontSize);
			g.setFont(f3);
			int i = 0;
			// Counts newline characters (value 10) to get the number of header lines.
			for (int j = 0, l = f.length; j < l; j++) {
				if (f.buffer[j] == 10) i += 1;
			}
			// height of the information text
			int inh = i * g.getHeight3();
			g.reset();
			f1.release();
			f2=BitmapFactory.create(w, inh+h, 0, true);
			g=f2.getFormat();
			g.fillRect(this.params.offsetX, 0, 0, f2.width(), f2.height());
			g.setFont(f3);
			g.setColor(this.params.textColor);
			int x = this.params.spacing;
			int y = this.params.margin;
			for (String s1 : f.toString().split("\n")) {
				g.drawText(s1, x, y);
				y += g.getHeight3();
			}
			int top = inh + (this.params.margin << 1);
			// When findFirstVisibleFrame returns a frame, sampling starts from the reader's
			// position after it; otherwise the reader seeks to the requested start.
			if (FilePreviewer.findFirstVisibleFrame(v, b) != null) {
				b = v.getElapsedMillis();
			} else {
				v.seekMillis(b);
			}
			BitmapFactory f3_1 = null;
			// Interval between samples; e.g. 600000 ms over 18 cells is about 33333 ms. pos is a
			// double, so fractions accumulate instead of being lost at each step.
			double s = (double)(d - b) / (this.params.rows * this.params.columns);
			this.outputPath = ExportHelper.buildOutputName(this.params.sourceFile, this.params.sourceName, null);
			double pos = b;
			double step = 100.0 / (this.params.rows * this.params.columns);
			for (int row = 0; row < this.params.rows; row++) {
				// Checked once per row, so a stop takes effect only between rows. alive false
				// returns true, active set returns false, and neither path writes the image.
				if (!this.alive) return true;
				if (super.active) return false;
				for (int col = 0; col < this.params.columns; col++) {
					// The previous frame bitmap is passed back to readBuffer for reuse.
					f3_1 = v.readBuffer(f3_1, true);
					long l3 = v.getElapsedMillis();
					// The header text is no longer needed, so its buffer is reused for each
					// timestamp.
					f.setLength(0);
					int cw = f3_1.width() + this.params.spacing;
					int ch = f3_1.height() + this.params.margin;
					int cx = this.params.spacing + col * cw;
					int cy = top + row * ch;
					g.drawImage(f3_1, cx, cy);
					Conversions.formatDuration(l3, ":", null, false, f);
					int tw = g.measure(f.buffer, 0, f.length);
					// The stamp sits in the frame's bottom right corner, one pixel in from the
					// right edge and one line height plus one pixel above the bottom.
					int tx = cx + (f3_1.width() - tw - 1);
					int ty = cy + (f3_1.height() - g.getHeight3() - 1);
					// The stamp is drawn twice: first shifted one pixel right and down in one
					// colour, then in place in another.
					g.setColor(-16777216);
					g.drawChars(f.buffer, 0, f.length, tx + 1, ty + 1);
					g.setColor(-1);
					g.drawChars(f.buffer, 0, f.length, tx, ty);
					pos += s;
					v.seekMillis((long)pos);
					this.progress += step;
				}
			}
			g.reset();
			f2.writeTo(new FileOutputStream(this.outputPath), true, this.params.sourceName, this.params.height);
			return true;
		} finally {
			// The reader and the sheet bitmap are released on every exit, including early returns and exceptions.
			if (f2 != null) f2.release();
			v.stop(false);
		}
	}
}
