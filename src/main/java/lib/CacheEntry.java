/*
 * CacheEntry captures one timeline item for export, copying its stream index, codec type, times,
 * file, index, state and effects from an Environment, or reading them from a DataReader in the
 * order writeState writes them. layoutEntry and applyTags each walk the effect list from the end.
 * They read sizing, offset, codec, font and map effects into fields and remove most of what they
 * read, which leaves only the effects they keep. notifyStart and notifyEnd draw those kept effects
 * through a LoopingFrameGrabber for event kinds 102 and 112. copy and duplicate always throw.
 */
package lib;

import java.io.File;

final class CacheEntry extends MediaStream
{
	CachedPlayer player = null;
	SubtitleRenderer renderer = null;
	BitmapFactory bitmap = null;
	ObjectList extraItems = new ObjectList(6);

	final int codecType;

	/**
	 * The SoftKneeCompressor copies among the effects passed to the private constructor, in list
	 * order, or null when there are none; effects added afterwards by the DataReader constructor
	 * are not included here.
	 */
	final SoftKneeCompressor[] hitTargets;

	ObjectMap optionMap = null;
	ObjectMap plainMap = null;

	/**
	 * Filled by layoutEntry: 0 to 3 hold the source rectangle as left, top, right and bottom; 4 to
	 * 7 hold the offset rectangle the same way; 8 and 9 hold the source width and height; 10 to 13
	 * are set to zero.
	 */
	final int[] bounds = new int[14];

	int width = -1;
	int height = -1;
	/**
	 * Starts as the id of a fresh CodecOption, and layoutEntry resets it to that before looking
	 * for a CodecOption effect.
	 */
	int codecId = new CodecOption().codecId;

	private FrameRateLimiter limiter = null;

	ObjectList pendingItems = new ObjectList();

	IntObjectMap rowMap;
	IntObjectMap colMap;

	int indexValue = -1;

	/** The source in and out points, read by the export as start and end of the source. */
	long sourceStart;
	long sourceEnd;

	private CacheEntry(int streamIndex, int codecType, long timestamp, long start, long end, long duration, File path, int index, int state, ObjectList items)
	{
		super(streamIndex, 0, null, null, duration, path, index, state, null, 0, 0, 0L);

		this.setRange(timestamp, start, end, false);
		this.sourceStart = start;
		this.sourceEnd = end;

		ObjectList effects = new ObjectList();

		for(int i = 0, count = items.size(); i < count; ++i)
		{
			Effect source = (Effect)items.get(i);
			Effect effect = Effect.copy(source);
			this.addEffect(effect, null);

			if(effect instanceof SoftKneeCompressor)
			{
				effects.add((SoftKneeCompressor)effect);
			}
		}

		if(effects.isEmpty())
		{
			this.hitTargets = null;
		}
		else
		{
			this.hitTargets = (SoftKneeCompressor[])effects.toArray(new SoftKneeCompressor[effects.size()]);
		}

		this.codecType = codecType;
	}

	CacheEntry(Environment input)
	{
		// The stream index comes from MediaStream or PlainItem, otherwise 0.
		this(
			(input instanceof MediaStream) ? ((MediaStream)input).streamIndex : ((input instanceof PlainItem) ? ((PlainItem)input).streamIndex : 0),
			input.getCodecType(),
			input.timestamp,
			input.getStart(),
			input.getEnd(),
			input.getDuration(),
			input.getFile(),
			input.index,
			input.state,
			input.effects
			);
	}

	CacheEntry(DataReader reader)
	{
		// The arguments are evaluated left to right, so the fields are read in exactly the order
		// writeState writes them. The effects are read afterwards, so an empty list is passed
		// here.
		this(reader.readInt(), reader.readInt(), reader.readLong(), reader.readLong(), reader.readLong(), reader.readLong(), new File(reader.readString(-1)), reader.readInt(), reader.readInt(), new ObjectList());

		// The effect count comes first, and the loop counts it down; a count of zero adds nothing.
		for(int i = reader.readInt(); --i >= 0;)
		{
			Effect effect = Effect.loadFrom(reader, null, null);
			this.addEffect(effect, null);
		}
	}

	public final MediaStream copy()
	{
		throw new UnsupportedOperationException();
	}

	public final void writeState(DataWriter w)
	{
		w.writeInt(this.streamIndex);
		w.writeInt(this.codecType);
		w.writeLong(this.timestamp);
		w.writeLong(this.getStart());
		w.writeLong(this.getEnd());
		w.writeLong(this.getDuration());
		w.writeString(this.getFile().getAbsolutePath());
		w.writeInt(this.index);
		w.writeInt(this.state);

		ObjectList items = this.effects;
		// The count is written before the effects, as the DataReader constructor expects.
		w.writeInt(items.size());

		for(int i = 0, count = items.size(); i < count; ++i)
		{
			Effect item = (Effect)items.get(i);
			Effect.saveTo(item, w);
		}
	}

	public final Environment duplicate()
	{
		throw new UnsupportedOperationException();
	}

	public final int getCodecType()
	{
		return this.codecType;
	}

	public final void resetClock()
	{
	}

	final void layoutEntry(CachedPlayer view, int defaultValue, int maxWidth, int maxHeight)
	{
		// Starting from the full frame means an entry with no sizing or offset effect keeps source
		// and offset rectangles of maxWidth by maxHeight.
		this.bounds[0] = 0;
		this.bounds[1] = 0;
		this.bounds[2] = maxWidth;
		this.bounds[3] = maxHeight;
		this.bounds[4] = 0;
		this.bounds[5] = 0;
		this.bounds[6] = maxWidth;
		this.bounds[7] = maxHeight;
		this.bounds[8] = maxWidth;
		this.bounds[9] = maxHeight;
		this.bounds[10] = 0;
		this.bounds[11] = 0;
		this.bounds[12] = 0;
		this.bounds[13] = 0;

		this.codecId = new CodecOption().codecId;

		boolean hasOffset = false;

		ObjectList items = this.effects;

		Effect effect;

		int i = items.size();

		// Going from the end lets removeAt(i) drop an effect without shifting the indices still to
		// visit; with several SizedFilters, the one nearest the start is processed last and wins.
		while(--i >= 0)
		{
			effect = (Effect)items.get(i);

			if(effect instanceof SizedFilter)
			{
				SizedFilter rect = (SizedFilter)effect;

				this.bounds[0] = rect.left;
				this.bounds[1] = rect.top;
				this.bounds[2] = this.bounds[0] + rect.width;
				this.bounds[3] = this.bounds[1] + rect.height;
			}
			else if(effect instanceof FilterView)
			{
				hasOffset = true;

				OffsetParams offset = (OffsetParams)effect;
				this.bounds[4] = offset.marginX;
				this.bounds[5] = offset.marginY;
				this.bounds[6] = this.bounds[4] + offset.offsetX;
				this.bounds[7] = this.bounds[5] + offset.offsetY;
			}
			else if(effect instanceof CodecOption)
			{
				this.codecId = ((CodecOption)effect).codecId;
			}
			else
			{
				// FrameRateLimiter effects, and active effects that are renderable, skip the
				// removeAt below and stay in the list. Other active effects move to pendingItems,
				// and inactive ones are dropped.
				if(effect instanceof FrameRateLimiter)
				{
					continue;
				}

				if(effect instanceof PlainFilter)
				{
					this.plainMap = ((PlainFilter)effect).map;
				}
				else if(effect instanceof MapOptionSetting)
				{
					this.optionMap = ((MapOptionSetting)effect).map;
				}
				else if(effect.isActiveFor(defaultValue))
				{
					if(effect.isRenderable() == true)
					{
						continue;
					}

					ObjectList list2 = this.pendingItems;
					list2.append(effect);
				}

			}

			// Every effect that reaches this point has been consumed and leaves the effect list.
			items.removeAt(i);
		}

		// Without an offset effect, the offset rectangle becomes the source size at the origin; a
		// SizedFilter at 10,20 of 300 by 200 gives bounds 6 and 7 of 300 and 200.
		if(hasOffset == false)
		{
			this.bounds[6] = this.bounds[2] - this.bounds[0];
			this.bounds[7] = this.bounds[3] - this.bounds[1];
		}

		int scaledWidth = this.bounds[6] - this.bounds[4];
		int scaledHeight = this.bounds[7] - this.bounds[5];

		if(view != null)
		{
			// The view is resized only when the source rectangle is the whole frame and the scaled
			// size is smaller in one dimension and not larger in the other. For example, a 1920 by
			// 1080 frame with a 1280 by 720 offset makes bounds 2 and 3 1280 and 720.
			if((this.bounds[0] != 0) || (this.bounds[1] != 0) || (this.bounds[2] != maxWidth) || (this.bounds[3] != maxHeight) || (
				!(
				((scaledWidth < maxWidth) && (scaledHeight <= maxHeight))
				||
				((scaledHeight < maxHeight) && (scaledWidth <= maxWidth))
				)
				))
			{
			}
			else
			{
				this.bounds[2] = scaledWidth;
				this.bounds[3] = scaledHeight;

				view.setLayout(CodecOption.mapCodecToValue(this.codecId));
				view.setSize(scaledWidth, scaledHeight);
			}
		}

		// width and height come from the offset rectangle, while bounds 8 and 9 come from the
		// possibly shrunk source rectangle.
		this.bounds[8] = this.bounds[2] - this.bounds[0];
		this.bounds[9] = this.bounds[3] - this.bounds[1];
		this.width = this.bounds[6] - this.bounds[4];
		this.height = this.bounds[7] - this.bounds[5];
	}

	final void applyTags(SubtitleRenderer view)
	{
		ObjectList items = this.effects;

		Effect effect;

		int i = items.size();

		// Walks backward and removes every effect except those active for kind 116 or 115. A null
		// view stops the walk at the first FontFamilyPicker, leaving the earlier effects
		// untouched.
		while(--i >= 0)
		{
			effect = (Effect)items.get(i);

			if(effect instanceof FontFamilyPicker)
			{
				if(view == null)
				{
					return;
				}

				FontProperties fontProperties = (FontProperties)effect;

				// The family name "Default" is passed on as a null family.
				if("Default".equals(fontProperties.fontFamily))
				{
					view.setFont(null, fontProperties.fontSize, fontProperties.fontWeight);
				}
				else
				{
					view.setFont(fontProperties.fontFamily, fontProperties.fontSize, fontProperties.fontWeight);
				}
			}
			else if(effect instanceof IndexValuePicker)
			{
				this.indexValue = ((IndexValuePicker)effect).selectedIndex;
			}
			else if(effect instanceof PlainFilter)
			{
				this.plainMap = ((PlainFilter)effect).map;
			}
			else if(effect instanceof MapOptionSetting)
			{
				this.optionMap = ((MapOptionSetting)effect).map;
			}
			else if(effect.isActiveFor(116) || effect.isActiveFor(115))
			{
				continue;
			}

			items.removeAt(i);
		}
	}

	/**
	 * Draws, in list order, each remaining effect active for kind, passing argument through to
	 * draw.
	 */
	private void notifyItems(LoopingFrameGrabber handler, int kind, int argument)
	{
		ObjectList items = this.effects;

		for(int i = 0, count = items.size(); i < count; ++i)
		{
			Effect effect = (Effect)items.get(i);

			if(effect.isActiveFor(kind))
			{
				effect.draw(handler, argument);
			}
		}
	}

	final void notifyStart(LoopingFrameGrabber handler)
	{
		this.notifyItems(handler, 102, this.codecType);
	}

	final void notifyEnd(LoopingFrameGrabber handler)
	{
		this.notifyItems(handler, 112, this.codecType);

		// The grabber loops when the entry's end lies past the length of its source.
		handler.loopAtEnd = this.getEnd() > this.getDuration();
	}
}
