/*
 * Holds the look of one widget: font, foreground and background colors for the normal, selected
 * and disabled states, border size, colors and corner arcs, and padding and margin on each side.
 * The setters skip colors given as 0x123456 and, for font, padding and margin, negative values,
 * then call the owner's refresh when something changed. The offset fields cache margin plus border
 * plus padding per side and are recomputed whenever one of these changes. applyStyle fills the
 * style from a JSON object, applying any linked style first and multiplying font sizes, padding
 * and margin by a shared scale.
 */
package lib;

public final class Style
{
	private final Widget owner;
		
	private String fontName = null;
	private int    fontStyle = 0;	
	public int fontSize = 8;
	
	public int colorNormal = 0;
	public int colorNormalBackground = 0;
	/**
	 * Field initializers run in order, so this copies colorNormal's value 0 at construction; the
	 * two fields stay independent afterwards.
	 */
	public int colorSelected = colorNormal;
	public int colorSelectedBackground = 0;	
	public int colorDisabled = colorNormal;
	public int colorDisabledBackground = 0;
	
	public int borderSize = 0;
	public int borderColor = colorNormal;
	// 0x123456 marks a color that is not set
	public int borderColorShadow = 0x123456;
	int arcWidth = 0;
	int arcHeight = 0;

	public int paddingTop = 0;
	public int paddingBottom = paddingTop;
	int        paddingLeft = paddingTop;
	int        paddingRight = paddingTop;
	
	public int marginTop = 0;
	public int marginBottom = marginTop;
	public int marginLeft = marginTop;
	public int marginRight = marginTop;
	
	/**
	 * Computed once from the zero values above; afterwards only updateOffsets keeps these in step.
	 */
	public int offsetTop = marginTop + borderSize + paddingTop;
	public int offsetLeft = marginLeft + borderSize + paddingLeft;
	int offsetBottom = marginBottom + borderSize + paddingBottom;
	public int offsetRight = marginRight + borderSize + paddingRight;
	
	/**
	 * Shared by every Style; applyStyle multiplies font sizes, padding and margin by it.
	 */
	static float scale = 1f;
	
	/**
	 * Draws nothing when the border size is 0 or the border color is transparent.
	 */
	public static void drawFrame(final Painter painter, final int x, final int y, final int width, final int height, 
                               	 int arcWidth, int arcHeight, final int borderSize, final int borderColor, final int borderColorShadow, int shadowWidth, int lightSource) 
	{
		int border = borderSize; 
		if ((0 == border) || ColorSearch.isTransparent(borderColor))
		{
			return;
		}
		
		border = MathUtil.roundToInt(border);
		
		// With border 4 at x 10 and width 100, the frame starts at x 12 with width 98.
		final   int  frameX      = x + (border >> 1);
        final   int  frameY      = y + (border >> 1);
        final   int  frameWidth  = width  - (border >> 1);
        final   int  frameHeight = height - (border >> 1);		
		
		painter.setColor(borderColor);
		painter.setStrokeWidth(border);
		
		// border
		if (arcWidth > 0)
		{
			painter.drawRoundRect(frameX, frameY, frameWidth, frameHeight, arcWidth, arcHeight);
		}
		else
		{
			painter.drawRect(frameX, frameY, frameWidth, frameHeight);
		}
		
		// shadow
		if ((0 == lightSource) || (0 == shadowWidth))
		{
			return;
		}
		
		// An unset shadow color falls back to the border color with its alpha masked by 0x40, so
		// 0xff000000 becomes 0x40000000. A transparent shadow color draws no shadow.
		if (0x123456 == borderColorShadow)
		{
			painter.setColor(borderColor & 0x40ffffff);
		}
		else if (!ColorSearch.isTransparent(borderColorShadow))
		{
		    painter.setColor(borderColorShadow);
		}
		else
		{
			return;
		}
		
		// Lines along the bottom and right edges of the frame form the shadow.
		painter.drawLine(frameX + 1, frameY + frameHeight, frameX + frameWidth, frameY + frameHeight);
		painter.drawLine(frameX + frameWidth, frameY + 1, frameX + frameWidth, frameY - 1 + frameHeight);
	}
	
	/**
	 * Null or an empty string gives the unset marker, so the setters leave that color alone. A
	 * Number is used as it is. A trimmed string starting with # is read as hex after the #, and
	 * any other string goes through parseIntString.
	 */
	private static int parseColor(final Object rawValue)
	{
		if (null == rawValue)
		{
			return 0x123456;
		}
		
		if (rawValue instanceof Number)
		{
			return ((Number) rawValue).intValue();
		}
		
		final String strValue = (String) rawValue;
		if (CharScanner.isNullOrEmpty(strValue))
		{
			return 0x123456;
		}
		
		final String trimmedStr = strValue.trim();
		if ('#' == trimmedStr.charAt(0))
		{
		    return (int) Conversions.parseHexLong(trimmedStr.toCharArray(), 1, trimmedStr.length());
		}
		else
		{
			return Conversions.parseIntString(trimmedStr);
		}		
	}

	public Style(final Widget owner)
	{
		this.owner = owner;
	}
	
	final void applyStyle(final JsonObject styles, final String expr, final boolean repaint) 
	{
		if (null == styles)
		{
			return;
		}
		
		// With expr null the whole styles object is the style; otherwise it is the entry named
		// expr, and a missing or empty entry changes nothing.
		final JsonObject style = (null == expr) ? styles : (JsonObject) styles.getTyped(expr, JsonObject.class, null, true);	
		if ((null == style) || style.isEmpty())
		{
			return;
		}
		
		final String expr2 = style.getString("link", (String) null);
		// The linked style is applied first, so keys present here override it, and keys missing
		// here keep the linked values.
		if (null != expr2)
		{
		     applyStyle(styles, expr2, repaint);	
		}
		
		// map<String,Object> -> Style
		int calcFontSize = this.fontSize;
		final Object fontSizeRaw = style.get("font_size");
		if (null == fontSizeRaw) // keep the current font size
		{
			calcFontSize = this.fontSize;
		}
		else if (fontSizeRaw instanceof String)
		{
			String fontSize = (String) fontSizeRaw;
			if ('+' == fontSize.charAt(0))
			{
				fontSize = fontSize.substring(1);
			}
			final int sz = styles.getInt("font_size", this.fontSize) + Integer.parseInt(fontSize);
			calcFontSize = MathUtil.max(styles.getInt("font_min", 8), MathUtil.roundToInt(sz * scale));				
		}
		else 
		{		  
			final int sz = ((Number) fontSizeRaw).intValue();
			calcFontSize = MathUtil.max(styles.getInt("font_min", 8), MathUtil.roundToInt(sz * scale));
		}
		
		setFont(style.getString("font_name",  this.fontName), style.getInt("font_style",  this.fontStyle), calcFontSize, repaint);
		// A missing border_size keeps the current size; missing colors parse to the marker and
		// stay unchanged.
		setBorder(style.getInt("border_size", this.borderSize), 
				  parseColor(style.get("border_color")), 
				  parseColor(style.get("border_color_shadow")), repaint);
		// Arcs are stored without refreshing the owner.
		setArc(   style.getInt("border_arc_width", this.arcWidth), 
				  style.getInt("border_arc_height", this.arcHeight));
		
		setColors(parseColor(style.get("color")), 
				  parseColor(style.get("color_background")), 
				  parseColor(style.get("color_selected")), 
				  parseColor(style.get("color_background_selected")), 
				  parseColor(style.get("color_disabled")), 
				  parseColor(style.get("color_background_disabled")), repaint);
		
		// Padding and margin given in the style are multiplied by scale and rounded; missing keys keep the current value.
		setPadding(scaledInt(style, "padding_top", this.paddingTop), scaledInt(style, "padding_bottom", this.paddingBottom),
				   scaledInt(style, "padding_left", this.paddingLeft), scaledInt(style, "padding_right", this.paddingRight), repaint);
		
		setMargin(scaledInt(style, "margin_top", this.marginTop), scaledInt(style, "margin_bottom", this.marginBottom),
				  scaledInt(style, "margin_left", this.marginLeft), scaledInt(style, "margin_right", this.marginRight), repaint);
	}

	/**
	 * With padding_top 4 and scale 1.5 this returns 6.
	 */
	private static int scaledInt(final JsonObject style, final String key, final int current)
	{
		if (null == style.get(key))
		{
			return current;
		}
		return MathUtil.roundToInt(scale * style.getInt(key, current));
	}

	public final Style copyFrom(final Style other)
	{
		setBorder(other.borderSize, other.borderColor, other.borderColorShadow);
		// Colors equal to 0x123456 in the source are not copied, because setColors and setBorder
		// skip them. Arcs are not copied.
		setColors(other.getColor(true, false), other.colorNormalBackground, other.colorSelected, other.colorSelectedBackground, other.colorDisabled, other.colorDisabledBackground);
		setFont(other.fontName, other.fontStyle, other.fontSize);
		setMargin(other.marginTop, other.marginBottom, other.marginLeft, other.marginRight, true);
		setPadding(other.paddingTop, other.paddingBottom, other.paddingLeft, other.paddingRight, true);
		return this;
	}

	Font2 font;	
	/**
	 * Returns null when fontSize is 0 or less. The loaded font is cached, and setFont drops the
	 * cache whenever something changed.
	 */
	public final Font2 getFont()
	{		
		if (fontSize <= 0)
		{
			return null;
		}
		
		if (null == font)
		{			
			font = Loader2.load(fontName, true, null, fontStyle, fontSize);
		}
		
		return font;
	}

	/**
	 * An empty name keeps the current font name, but null is accepted. A different String object
	 * with the same text still counts as a change, since != compares references. A negative style
	 * or size keeps the current one.
	 */
	public final Style setFont(final String name, final int style, final int size, final boolean update)
	{
		boolean changed = false;
		if (!"".equals(name))
		{
			if (this.fontName != name)
		    {			
			    this.fontName = name;			
			    changed = true;
		    }
		}		
			
		if ((style >= 0) && (this.fontStyle != style))
		{
			this.fontStyle = style;
			changed = true;
		}
			
		if ((size >= 0) && (this.fontSize != size) )
		{
			this.fontSize = size;
			changed = true;
		}
		
		if (changed)
		{
			font = null;
		}
		
		if (changed && update && (owner != null))
		{
			owner.refresh(true, false);
		}
		
		return this;
	}

	/**
	 * Takes the font of another style.
	 */
	public final Style setFont(final Style other)
	{
		return setFont(other.fontName, other.fontStyle, other.fontSize);
	}

	public final Style setFont(final String name, final int style, final int size)	
	{
		return setFont(name, style, size, true);
	}
	
	/**
	 * The disabled state wins: enabled false returns colorDisabled whatever selected is.
	 */
	public final int getColor(final boolean enabled, final boolean selected)
	{
		if (!enabled)
		{
			return colorDisabled;
		}
		
		if (selected)
		{
			return colorSelected;
		}
		
		return colorNormal;
	}

	public final Style setNormalColors(final int color, final int bgColor)
	{
		return setColors(color, bgColor, 0x123456, 0x123456, 0x123456, 0x123456);
	}

	public final Style setColors(final int colorNormal, final int colorNormalBackground, final int colorSelected, final int colorSelectedBackground,
								 final int colorDisabled, final int colorDisabledBackground)
	{
		return setColors(colorNormal, colorNormalBackground, colorSelected, colorSelectedBackground, colorDisabled, colorDisabledBackground, true);
	}

	/**
	 * Each color is stored only when it is not 0x123456 and differs from the current one, so the
	 * marker itself is never stored. The owner is refreshed once, and only if any color changed
	 * and repaint is true.
	 */
	public final Style setColors(
			                     final int colorNormal, final int colorNormalBackground, final int colorSelected, final int colorSelectedBackground,
								 final int colorDisabled, final int colorDisabledBackground, final boolean repaint)
	{
		boolean deltaRepaint = false;
	
		if ((colorNormal != 0x123456) && (colorNormal != this.colorNormal))
		{
			this.colorNormal = colorNormal;
			deltaRepaint = true;
		}
	
		if ((colorNormalBackground != 0x123456) && (colorNormalBackground != this.colorNormalBackground))
		{
			this.colorNormalBackground = colorNormalBackground;
			deltaRepaint = true;
		}

		if ((colorSelected != 0x123456) && (colorSelected != this.colorSelected))
		{
			this.colorSelected = colorSelected;
			deltaRepaint = true;
		}
	
		if ((colorSelectedBackground != 0x123456) && (colorSelectedBackground != this.colorSelectedBackground))
		{
			this.colorSelectedBackground = colorSelectedBackground;
			deltaRepaint = true;
		}

		if ((colorDisabled != 0x123456) && (colorDisabled != this.colorDisabled))
		{
			this.colorDisabled = colorDisabled;
			deltaRepaint = true;
		}

		if ((colorDisabledBackground != 0x123456) && (colorDisabledBackground != this.colorDisabledBackground))
		{
			this.colorDisabledBackground = colorDisabledBackground;
			deltaRepaint = true;
		}
		
		if (deltaRepaint && repaint && (owner != null))
		{
			owner.refresh(false, true);
		}
		
		return this;
	}

	/**
	 * Unlike setPadding and setMargin, this accepts a negative size. The owner is refreshed
	 * whenever repaint is true, even if nothing changed; the first flag tells whether the size
	 * changed and the second whether a color did.
	 */
	public final Style setBorder(final int borderSize, final int borderColor, final int borderColorShadow, final boolean repaint)
	{
		boolean updated  = false;
		boolean repaint0 = false;
		if (borderSize != this.borderSize)
		{
			this.borderSize = borderSize;
			updated = true;
			updateOffsets();
		}

		if (0x123456 != borderColor)
		{
			if ((borderColor != this.borderColor))
			{
				this.borderColor = borderColor;
				repaint0 = true;
			}
		}

		if (0x123456 != borderColorShadow)
		{ 
		    if ((borderColorShadow != this.borderColorShadow))
		    {
			    this.borderColorShadow = borderColorShadow;
			    repaint0 = true;
		    }
		}

		if (repaint && (owner != null))
		{
            owner.refresh(updated, repaint0);
		}

		return this;
	}
	
	public final Style setBorder(final int borderSize, final int borderColor, final int borderColorShadow) 
	{
		return setBorder(borderSize, borderColor, borderColorShadow, true);
	}
	
	public final Style setBorderSizeAndColor(final int borderSize, final int borderColor) 
	{
		// Passing the marker leaves the shadow color as it is.
		return setBorder(borderSize, borderColor, 0x123456);
	}
	
    private Style setArc(final int arcWidth, final int arcHeight) 
	{
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
		return this;
	}

    final void updateOffsets() 
	{
		// A negative border counts as 0 here; margin 2, border 1 and padding 3 give an offset of 6
		// on that side.
		final int border = borderSize > 0 ? borderSize : 0;

		offsetTop    = marginTop    + border + paddingTop;
		offsetLeft   = marginLeft   + border + paddingLeft;
		offsetBottom = marginBottom + border + paddingBottom;
		offsetRight  = marginRight  + border + paddingRight;
	}

    /**
     * A negative side keeps its current value, so -1 leaves it alone. Offsets are recomputed, and
     * the owner refreshed, only when some side changed.
     */
    public final Style setPadding(final int top, final int bottom, final int left, final int right, final boolean repaint) 
	{
		boolean changed = false;
		
		if ((top >= 0) && (top != this.paddingTop))
		{
			this.paddingTop = top;
			changed = true;
		}
	
		if ((left >= 0) && (left != this.paddingLeft))
		{
			this.paddingLeft = left;
			changed = true;
		}

		if ((bottom >= 0) && (bottom != this.paddingBottom))
		{
			this.paddingBottom = bottom;
			changed = true;
		}

		if ((right >= 0) && (right != this.paddingRight))
		{
			this.paddingRight = right;
			changed = true;
		}

		if (changed)
		{
			updateOffsets();

			if (repaint && (owner != null))
			{
				owner.refresh(true, false);
			}
		}		
		
		return this;
	}

    /**
     * Follows the same rules as setPadding.
     */
    public final Style setMargin(final int top, final int bottom, final int left, final int right, final boolean repaint) 
	{
		boolean changed = false;
		
		if ((top >= 0) && (top != this.marginTop))
		{
			this.marginTop = top;
			changed = true;
		}
	
		if ((left >= 0) && (left != this.marginLeft))
		{
			this.marginLeft = left;
			changed = true;
		}

		if ((bottom >= 0) && (bottom != this.marginBottom))
		{
			this.marginBottom = bottom;
			changed = true;
		}

		if ((right >= 0) && (right != this.marginRight))
		{
			this.marginRight = right;
			changed = true;
		}

		if (changed)
		{
			updateOffsets();

			if (repaint && (owner != null))
			{
				owner.refresh(true, false);
			}
		}		
		
		return this;
	}

    public final int getVerticalMargin()
    {
        return this.marginTop + this.marginBottom;
    }
	
    /**
     * FocusHandler.getOuterY adds this to a positive preferred height.
     */
    public final int getVerticalOffset()
    {
		return offsetTop + offsetBottom;
	}
	
    public final int getHorizontalOffset()
    {
		return offsetLeft + offsetRight;
	}
}
