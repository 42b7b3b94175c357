package lib;

/**
 * Base widget class.
 */
public abstract class Widget extends ExtendedCallbacks implements Labeled
{
  /**
   * Shared by all widgets and loaded once when the class initializes, before any constructor runs.
   */
  private static JsonObject resources;

  static
  {
    // Shared style resources.
    resources = WidgetUtils.loadStyle();
  }

  /** 
   * Definition of a style, is used by every widget during its layout and paint
   * process to resolve the associated attributes.
   */
  public final Style style;

  /**
   * The mount object
   */
  public Cell parent = null;

  /**
   * Whether the widget is enabled.
   */
  public boolean enabled = true;

  /**
   * Set to false whether the visual widget should not show it's content.
   */
  public boolean visible = true;

  /**
   * Occupied external (preferred) width.
   */
  public int prefWidth = -1;

  /**
   * Occupied external (preferred) height.
   */
  int prefHeight = -1;

  /**
   * The abstract bounds of the whole widget.
   */
  public final IntRect bounds = new IntRect();

  /**
   * The clipped bounds of the active widget area.
   */
  public final IntRect layoutBounds = new IntRect();

  /**
   * Whether the real widget bounds changed and an redraw needs to be made.
   */
  public boolean dirty = true;

  private int lastPrefWidth,
              lastPrefHeight,
              lastX, lastY,
              lastWidth, lastHeight,
              lastPadX, lastPadY;

  /**
   * The attached style name, used by the stylesheets.
   */
  private String name = null;

  public Widget()
  {
    // createStyle is overridable and runs from this constructor, before subclass field
    // initializers, so overrides must not rely on subclass fields. The default style is applied
    // without a name; setName applies it again with one.
    style = createStyle();
    style.applyStyle(resources, null, false);
  }

  /**
   * Main paint function of this widget.
   *
   * @param p The painter object used for the paint operations
   */
  final void draw(Painter p)
  {
    final int vx = bounds.x, vy = bounds.getY(),
              vw = bounds.width, vh = bounds.height;

    // The local copy shadows the field. Painting is skipped when the widget is hidden or lies
    // outside the clip.
    boolean visible = this.visible;
    // Only paint when the bounds are inside the clipped region.
    visible = visible && p.hitClip(vx, vy, vw, vh);

    if ( visible )
    {
      final Style style = this.style;
      // Remember the current translation.
      final double vpx = p.x, vpy = p.y;

      int
        left = bounds.x
             + style.marginLeft,
        top = bounds.getY()
            + style.marginTop,
        width = bounds.width,
        height = bounds.height;

      boolean highlight = isActive(),
              enabled = this.enabled;

      // Take margins into account.
      width -= (style.marginLeft+style.marginRight);
      height -= style.getVerticalMargin();

      // Background color priority is active, then enabled, then disabled. The same order picks the
      // foreground below.
      if ( highlight )
      {
        p.setColor(style.colorSelectedBackground);
      }
      else if ( enabled )
      {
        p.setColor(style.colorNormalBackground);
      }
      else
      {
        p.setColor(style.colorDisabledBackground);
      }

      // The background is filled only where the display depth supports it; the frame is always
      // drawn.
      if ( ColorSearch.hasAlpha(p.getColor()) )
      {
        p.fillRect(left, top,
                   width,
                   height);
      }

      Style.drawFrame(p,
                      left, top,
                      width, height,
                      style.arcWidth, style.arcHeight,
                      style.borderSize,
                      style.borderColor, style.borderColorShadow,
                      style.marginRight, style.marginBottom);

      if ( highlight )
      {
        p.setColor(style.colorSelected);
      }
      else if ( enabled )
      {
        p.setColor(style.colorNormal);
      }
      else
      {
        p.setColor(style.colorDisabled);
      }

      // paintContent draws relative to the layoutBounds origin.
      p.translate(layoutBounds.x, layoutBounds.getY());
      paintContent(p);
      // Translates by the difference to the saved origin, so the net translation is restored even
      // if paintContent moved it.
      p.translate(vpx - p.x, vpy - p.y);
    }
  }

  /**
   * Invalidates the given area of this widget at its parent.
   *
   * @param t The area to invalidate. 'Null' refers to the current bounds.
   */
  void updateBounds(IntRect t)
  {
    if ( t == null )
    {
      t = bounds.copy();
    }

    // A parentless widget must be a Cell, otherwise the cast throws ClassCastException.
    if ( parent == null )
    {
      // Parentless widgets handle the area themselves.
      ((Cell)this).clipChild(this, t);
    }
    else
    {
      parent.clipChild(this, t);
    }
  }

  /**
   * Update the last changed position
   *
   * @param x the new x coord,
   *
   * @param y the new y coord
   */
  private void setLastPosition(int x, int y)
  {
    lastX = x;
    lastY = y;
  }

  /**
   * Stores the values associated with the last layout request.
   * {@link #layoutIfChanged}
   */
  private void rememberLayout(int x, int y, int width, int height, int padX,
                              int padY)
  {
    lastPrefWidth = prefWidth;
    lastPrefHeight = prefHeight;

    setLastPosition(x, y);
    lastWidth = width;
    lastHeight = height;

    lastPadX = padX;
    lastPadY = padY;
  }

  /**
   * Recalculate full layout only if the widget is dirty or the bounds changed
   * between this and the last layout request.
   *
   * @param renderer the current text renderer
   *
   * @param x The left offset for the new bounds.
   *
   * @param y The top offset for the new bounds.
   *
   * @param width 'Target' width for the painting area.
   *
   * @param sizingWidth the sizing preference horizontally
   *
   * @param height Target height as painting area.
   *
   * @param sizingHeight the sizing preference vertically
   */
  final void layoutIfChanged(Renderer renderer, int x, int y, int width, byte sizingWidth,
                             int height, byte sizingHeight)
  {
    if ( dirty )
    {
      // rememberLayout receives width, sizingWidth, height, sizingHeight in that order. So
      // lastHeight holds the sizing width, and lastPadX/lastPadY hold the height and its sizing;
      // the comparison below reads the fields that way.
      rememberLayout(x, y, width, sizingWidth, height, sizingHeight);
    }
    else
    {
      // A positive preferred size makes the available size irrelevant. Any change of position
      // forces a layout.
      boolean unchanged = (lastPrefWidth == prefWidth)
                          && (lastPrefHeight == prefHeight)
                          && ((prefWidth > 0)
                              || (lastWidth == width
                                  && lastHeight == sizingWidth))
                          && ((prefHeight > 0)
                              || (lastPadX == height
                                  && lastPadY == sizingHeight));

      unchanged = unchanged
                  && (lastX == x && lastY == y);

      if ( unchanged )
      {
        return;
      }

      rememberLayout(x, y, width, sizingWidth, height, sizingHeight);
    }

    // The old area is invalidated before the bounds change; the relayout at the end covers the new
    // one.
    updateBounds(null);
    final IntRect t = new IntRect(
      x + style.offsetLeft,
      y + style.offsetTop,
      width - style.getHorizontalOffset(),
      height - style.getVerticalOffset());

    // Preferred sizes are passed without the offsets, matching t.
    layoutSelf(renderer, t, sizingWidth, sizingHeight,
               prefWidth - style.getHorizontalOffset(),
               prefHeight - style.getVerticalOffset());

    final IntRect a = t,
                  b = layoutBounds;
    // Swap the resolved bounds with 'layoutBounds', so 'a' keeps the old ones.
    {
      int x1 = a.x, y1 = a.getY(), width1 = a.width, height1 = a.height;
      a.set(b);
      b.set(x1, y1, width1, height1);
    }

    // The outer bounds are rebuilt from the resolved layoutBounds by adding the offsets back.
    bounds.set(
      layoutBounds.x - style.offsetLeft, layoutBounds.getY() - style.offsetTop,
      layoutBounds.width + style.getHorizontalOffset(),
      layoutBounds.height + style.getVerticalOffset());

    // Cleared before the callbacks, so a nested layoutIfChanged from onBoundsChanged compares
    // instead of forcing a layout.
    dirty = false;

    // Only a size change notifies; a pure move does not. The old bounds passed are the previous
    // layoutBounds.
    if ( a.width != b.width || a.height != b.height )
    {
      onBoundsChanged(a.x, a.getY(), a.width, a.height);
    }

    relayout(this,
             null);
  }

  /**
   * Lay-out the widget at the given bounds.
   *
   * @param renderer the current text renderer 
   *
   * @param x The horizontal offset for the new bounds.
   *
   * @param y The vertical offset of the new bounds.
   *
   * @param width The width of the new bounds.
   *
   * @param height The height of the new bounds.
   *
   * @param notifyBounds <code>true</code> to notify about the changed bounds
   */
  final void layoutAt(Renderer renderer, int x, int y, int width, int height, boolean notifyBounds)
  {
    // Cells do nothing unless notifyBounds is set. In that case, dirty forces a full layout with
    // sizing 3 in both directions.
    if (this instanceof Cell)
    {
      if (notifyBounds)
      {
        // Containers do a full layout of their content.
        dirty = true;
        layoutIfChanged(renderer, x, y, width, (byte) 3, height, (byte) 3);
      }
    }
    else
    {
      // Other widgets take the given bounds without measuring. The copy keeps the previous
      // layoutBounds for the callback.
      final IntRect a = layoutBounds.copy();
      // Same slot order as in layoutIfChanged: each 3 lands in lastHeight and lastPadY.
      rememberLayout(x, y, width, 3, height, 3);

      bounds.set(x, y, width, height);

      layoutBounds.set(
        x + style.offsetLeft, y + style.offsetTop,
        width - style.getHorizontalOffset(),
        height - style.getVerticalOffset());

      if ( notifyBounds )
      {
        onBoundsChanged(a.x, a.getY(), a.width, a.height);
      }

      relayout(this,
               null);
    }
  }

  /**
   * Update the absolute position.
   *
   * @param x the new x coord,
   *
   * @param y the new y coord
   *
   * @param notifyBounds <code>true</code> to distribute the new coords, otherwise
   * <code>false</code>
   */
  public final void setPosition(int x, int y, boolean notifyBounds)
  {
    // Stored so that a later layoutIfChanged at the same position, with unchanged sizes, can skip.
    setLastPosition(x, y);

    final IntRect a = layoutBounds.copy();
    // Only the position moves; the size stays.
    bounds.setPosition(x, y);
    layoutBounds.setPosition(x + style.offsetLeft,
                             y + style.offsetTop);

    if ( notifyBounds )
    {
      onBoundsChanged(a.x, a.getY(), a.width, a.height);
    }

    relayout(this, null);
  }

  /**
   * @return <code>true</code> if the widget is active, <code>false</code> if not
   */
  protected abstract boolean isActive();

  /**
   * Draw the content of the widget. Will be called after the background was
   * drawn.
   *
   * @param canvasTarget the target painting interface. Keep in mind that the
   * drawing offset is already defined.
   */
  protected abstract void paintContent(Painter canvasTarget);

  /**
   * Retrieve the needed preferred width for this widget.
   *
   * @param renderer the current text renderer 
   *
   * @see #measureHeight
   *
   * @return the preferred width
   */
  protected abstract int measureWidth(Renderer renderer,
      int width, int sizingWidth, int height, int sizingHeight);

  /**
   * Retrieve the needed preferred height for this widget.
   *
   * @param renderer the current text renderer 
   *
   * @see #measureWidth
   *
   * @return the preferred height
   */
  protected abstract int measureHeight(Renderer renderer, int width, int sizingWidth, int height,
                              int sizingHeight);

  /**
   * Constructing the style of the content. The method can be overridden, a
   * call to super.createStyle() from the overriding method should be done then.
   *
   * @return The new style for this object.
   *
   * @see Style
   */
  protected Style createStyle()
  {
    return  new Style(this);
  }

  /**
   * Attach a style name to the widget and apply the matching style.
   *
   * @param name the name of the style
   *
   * @return this widget
   */
  public final Widget setName(String name)
  {
    this.name = name;
    // Every call applies the named style again.
    this.style.applyStyle(resources, name, false);

    return this;
  }

  @Override
  public final String getLabel()
  {
      return name;
  }

  @Override
  public String toString()
  {
    // Also show attached style name
    return (name == null)
      ? this.getClass().getSimpleName() + "@" + Conversions.toHex(hashCode())
      : this.name + "@" + Conversions.toHex(hashCode());
  }

  /**
   * Adjust the state of <code>enabled</code>.
   *
   * @param enabled <code>true</code> to enable this widget otherwise
   * <code>false</code>
   *
   * @param attached <code>true</code> to also relayout the parent
   *
   * @param requireRelayout <code>true</code> to invalidate the widget's
   * bounds only.
   *
   * @return this widget
   */
  public Widget setEnabled(boolean enabled, boolean attached,
                                      boolean requireRelayout)
  {
    // No-op when the state is unchanged. attached invalidates and relayouts the parent;
    // requireRelayout alone only invalidates.
    if ( this.enabled != enabled )
    {
      this.enabled = enabled;

      if ( attached )
      {
        requestLayout(true);
      }
      else if ( requireRelayout )
      {
        requestLayout(false);
      }
    }

    return this;
  }

  /**
   * States the visibility of the widget.
   * 
   * @param visible <code>true</code> to make the widget visible,
   * <code>false</code> to hide it
   *
   * @return this widget
   */
  public Widget setVisible(boolean visible)
  {
    // This neither invalidates nor relayouts. relayout is suppressed while the widget is
    // invisible.
    this.visible = visible;

    return this;
  }

  /**
   * Resolve the absolute layout offsets of this widget.
   *
   * @return the current x coord
   */
  public int getScreenX()
  {
    // Requires a parent; a detached widget throws NullPointerException here.
    return bounds.x + parent.computeScreenX(this);
  }

  /**
   * Resolve the absolute layout offsets of this widget.
   *
   * @return the current y coord
   */
  public int getScreenY()
  {
    return bounds.getY() + parent.computeScreenY(this);
  }

  /**
   * Standard rectangular containment test. A widget needs to override this
   * function when it does not use rectangular bounds.
   *
   * @param x x position of the point.
   *
   * @param y y position of the point.
   *
   * @return <code>true</code> if the position is inside this object bounds. Otherwise, <code>false</code>.
   */
  protected boolean containsPoint(int x, int y)
  {
    IntRect t = bounds;

      // Left and top edges are inside; points at getRight() or getBottom() are outside.
      return ( y >= t.getY()
               && x >= t.x
               && y < t.getBottom()
               && x < t.getRight());
  }

  /**
   * States the external size preferences of this widget.
   *
   * @param width
   *          The new preferred width, defined in pixel.
   *
   * @param height
   *          The new preferred height, defined in pixel.
   *
   * @param requireRelayout <code>true</code> to request a redraw when changed.
   *
   * @return this widget
   */
  public final Widget setPreferredSize(int width, int height,
                                      boolean requireRelayout)
  {
    boolean change = false;

    if ( width != prefWidth )
    {
      prefWidth = width;
      change = true;
    }

    if ( height != prefHeight )
    {
      prefHeight = height;
      change = true;
    }

    // requestRedraw marks this widget and its ancestors dirty, so the next layoutIfChanged lays
    // out again.
    if ( requireRelayout && change )
    {
      requestRedraw(this);
    }

    return this;
  }

  /**
   * Invalidates the given area and relayouts the parent.
   *
   * @param changing the changed widget
   *
   * @param clip the area to invalidate, <code>null</code> for the whole bounds
   */
  public void relayout(final Widget changing, final IntRect clip)
  {
    // Prevent relayout on partial control tree.
    if ( parent == null || !visible )
    {
      return;
    }

    // The own area is invalidated here; the parent receives a null clip.
    updateBounds(clip);

    parent.relayout(changing, null);
  }

  /**
   * Request layout from this widget only.
   *
   * @param relayoutSelf <code>true</code> to relayout the host parent as
   * well.
   */
  public void requestLayout(boolean relayoutSelf)
  {
    // Prevent relayout on partial control tree.
    if ( parent == null )
    {
      return;
    }

    // With relayoutSelf false, this only invalidates the current bounds.
    updateBounds((IntRect)null);

    if ( relayoutSelf )
    {
      parent.relayout(this,
                      null);
    }
  }

  /**
   * Marks the widget dirty and forwards the request to the parent.
   */
  protected void requestRedraw(Widget changed)
  {
    // Set even on a detached widget. The flag travels up through every ancestor.
    this.dirty = true;

    if ( parent == null )
    {
      return;
    }

    parent.requestRedraw(changed);
  }

  /**
   * Marks this widget dirty.
   */
  public final void invalidate()
  {
    requestRedraw(this);
  }

  /**
   * @return <code>true</code> if the widget measures itself even when a
   * preferred size is given
   */
  protected boolean isAutoSize()
  {
    return false;
  }

  /**
   * Layout the widget inside the given bounds.
   *
   * @param renderer the current text renderer 
   *
   * @param t the available bounds, receives the resolved size
   *
   * @param sizingWidth the sizing preference horizontally
   *
   * @param sizingHeight the sizing preference vertically
   *
   * @param prefWidth the preferred width of this widget
   *
   * @param prefHeight the preferred height of this widget
   */
  protected void layoutSelf(Renderer renderer, IntRect t,
                           byte sizingWidth, byte sizingHeight,
                           int prefWidth, int prefHeight)
  {
    /*  Resolve the width.
     */
    if ( prefWidth >= 0 )
    {
      // With auto size the measure still runs, but its result is ignored and the preferred size
      // always wins.
      if ( isAutoSize() )
      {
        if ( prefHeight >= 0 )
        {
          measureWidth(renderer, prefWidth, 3, prefHeight, 3);
        }
        else
        {
          measureWidth(renderer, prefWidth, 3, t.height,
                       sizingHeight);
        }
      }

      t.setWidth(prefWidth);
    }
    else
    {
      int targetWidth = measureWidth(renderer, t.width,
                                     sizingWidth,
                                     prefHeight >= 0 ? prefHeight
                                     : t.height,
                                     sizingHeight);

      // Sizing 1 shrinks to the measured width within the available one, 2 grows to at least the
      // measured width, and any other value keeps the available width. Example with 100 available:
      // measured 80 gives 80 and 100; measured 120 gives 100 and 120.
      switch ( sizingWidth )
      {
      case 1:
        // Limit required width.
        t.setWidth(MathUtil.min(targetWidth, t.width));
        break;
      case 2:
        // Use at least the required width.
        t.setWidth(MathUtil.max(targetWidth, t.width));
        break;
      default:
        break;
      }
    }

    /*  Resolve the height.
     */
    if ( prefHeight >= 0 )
    {
      if ( isAutoSize() )
      {
        measureHeight(renderer, prefWidth >= 0 ? prefWidth : t.width,
                      sizingWidth, t.height,
                      sizingHeight);
      }
      t.setHeight(prefHeight);
    }
    else
    {
      int targetHeight = measureHeight(renderer, prefWidth >= 0 ? prefWidth
                                       : t.width,
                                       sizingWidth, t.height,
                                       sizingHeight);

      // The same sizing rules apply to the height.
      switch ( sizingHeight )
      {
      case 1:
        t.setHeight(MathUtil.min(targetHeight, t.height));
        break;
      case 2:
        t.setHeight(MathUtil.max(targetHeight, t.height));
        break;
      default:
        break;
      }
    }
  }

  /**
   * Scales the style metrics by the ratio of the display DPI to the
   * configured design DPI.
   */
  protected void applyDpiScale()
  {
    final Style style = this.style;
    final JsonObject resources = Widget.resources;
    float dpi = WidgetUtils.getAnchor(this).getHeight();
    float designDpi;

    // Style.scale is shared by all widgets and only changes when design_dpi is positive; otherwise
    // the previous value stays. Example: display 240 and design 160 give 1.5.
    if ( (designDpi = Conversions.floatOr(resources.getString("design_dpi", null), 0.0F)) > 0.0F )
    {
      Style.scale = dpi / designDpi;
    }

    // Metrics are multiplied in place, so each further call with a scale other than 1 compounds.
    // Font size 12 at scale 1.5 gives 18, never below font_min (default 8).
    if ( Style.scale != 1.0F )
    {
      style.font = null;
      style.fontSize = MathUtil.max(resources.getInt("font_min", 8),
                                     MathUtil.roundToInt(style.fontSize * Style.scale));
      style.paddingLeft = MathUtil.roundToInt(style.paddingLeft * Style.scale);
      style.paddingRight = MathUtil.roundToInt(style.paddingRight * Style.scale);
      style.paddingTop = MathUtil.roundToInt(style.paddingTop * Style.scale);
      style.paddingBottom = MathUtil.roundToInt(style.paddingBottom * Style.scale);
      style.marginLeft = MathUtil.roundToInt(style.marginLeft * Style.scale);
      style.marginRight = MathUtil.roundToInt(style.marginRight * Style.scale);
      style.marginTop = MathUtil.roundToInt(style.marginTop * Style.scale);
      style.marginBottom = MathUtil.roundToInt(style.marginBottom * Style.scale);
      style.updateOffsets();
    }
  }

  /**
   * Hook for subclasses, does nothing by default.
   */
  protected void onAttach()
  {
  }

  /**
   * Hook for subclasses, does nothing by default.
   */
  protected void onDetach()
  {
  }

  /**
   * Hook for subclasses, does nothing by default.
   */
  protected void onShow()
  {
  }

  /**
   * Hook for subclasses, does nothing by default.
   */
  public void onHide()
  {
  }

  /**
   * Hook for subclasses, does nothing by default.
   */
  protected void onDestroy()
  {
  }

  /**
   * Denotes that the bounds have been changed.
   *
   * @param x The x offset of the previous bounds.
   *
   * @param y The y offset of the previous bounds.
   *
   * @param width The previous width.
   *
   * @param height The previous height.
   */
  public void onBoundsChanged(int x, int y, int width, int height)
  {
  }

  /**
   * Refresh the widget.
   *
   * @param requestLayout <code>true</code> to mark the widget dirty, so its
   * layout is resolved again.
   *
   * @param repaintImmediately <code>true</code> to invalidate the widget's
   * area, used only when <code>requestLayout</code> is <code>false</code>.
   */
  public void refresh(boolean requestLayout, boolean repaintImmediately)
  {
    // No style, nothing to refresh.
    if ( style == null )
    {
      return;
    }

    if ( requestLayout )
    {
      // With requestLayout set, repaintImmediately is ignored.
      requestRedraw(this);
      return;
    }

    if ( repaintImmediately )
    {
      relayout(this, null);
    }
  }
}
