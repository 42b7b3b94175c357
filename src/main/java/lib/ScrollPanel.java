package lib;

/**
 * A container that scrolls its content vertically.
 *
 * @see FocusContainer
 */
public class ScrollPanel extends FocusContainer
{
  /** Content width. */
  int contentWidth;
  /** Content height */
  int contentHeight;

  /**
   * Thumb length in pixels, set by layoutContent. It equals the viewport height when the content
   * fits.
   */
  private int thumbLength;

  /**
   * Vertical scroll position in content pixels. The scroll paths keep it within 0..contentHeight -
   * viewport, and every layoutContent resets it to 0.
   */
  private int scrollOffset = 0;
  /**
   * Vertical position of the press that started a scrollbar drag, or -1 when no drag is running.
   * Only non-negative values count as a drag in progress.
   */
  private int dragStart = -1;

  /**
   * Vertical position of the last drag event, so each move scrolls by the delta since the previous
   * one.
   */
  private int dragLast = -1;

  /** 
   * Constructor. 
   */
  public ScrollPanel()
  {
    // setName applies the stylesheet entry for this name on top of the defaults.
    setName("ContainerScrollY");
  }

  @Override
  protected Style createStyle()
  {
    return super.createStyle()
                .setFont("", -1, 12)
                .setColors(0xffffffff, 0x123456,
                           0xffcccccc, 0x123456,
                           0xffffffff, 0x123456);
  }

  /**
   * Scroll to a child specified by 'top' and 'length'.
   *
   * @param top the top/left position
   *
   * @param pos the top/left position of the caret
   *
   * @param caretLen the caret size in a long dimension
   *
   * @param length the length of the caret
   *
   * @param relayout <code>true</code> to request a relayout of
   * the ScrollPanel itself, <code>false</code> if not
   *
   * @return <code>true</code> if the view is changed, <code>false</code> if not
   */
  public boolean scrollIntoView(int top, int pos, int caretLen, int length, boolean relayout)
  {
    // Worked example: viewport 100, offset 0, pos 150, length 30 gives endpos 180. That is past
    // 100, so the offset becomes 180 - 100 = 80 and the item's end sits at the bottom edge.
    int endpos  = pos + length,
        vpLength = getViewportHeight();

    // An item taller than the viewport cannot fit. It is left alone while the offset already lies
    // between its start and its end; otherwise its start is aligned to the top.
    if ( length > vpLength )
    {
      if ( scrollOffset >= pos && scrollOffset <= endpos )
      {
        return false;
      }
      scrollOffset = pos;
    }
    else if ( pos < scrollOffset )
    {
      // The item starts above the view, so its start is aligned with the top edge.
      scrollOffset = pos;
    }
    else if ( endpos < scrollOffset + vpLength )
    {
      // The item's end is already above the bottom edge, so it is fully visible and nothing
      // changes.
      return false;
    }
    else
    {
      scrollOffset = endpos - vpLength;
    }

    // The offset has changed. Relayout is optional, so callers that lay out anyway can skip it.
    if ( relayout )
    {
      relayout(this, null);
    }

    return true;
  }

  /**
   * Resolve the child offset, account for the vertical scroll offset.
   *
   * @param child the requested child
   *
   * @return the resolved child offset
   */
  @Override
  protected final int computeScreenY(Widget child)
  {
    // Children appear shifted up by the scroll position. getScreenY goes through this, so screen
    // coordinates follow the scroll.
    return super.computeScreenY(child) - scrollOffset;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  final void updateFocus(ToggleWidget targetWidget)
  {
    super.updateFocus(targetWidget);

    // Only an activated widget is scrolled into view. Its x is passed as top, its y as pos and its
    // height as length.
    if ( targetWidget.isActive() )
    {
      scrollIntoView(targetWidget.bounds.x, targetWidget.bounds.getY(),
                     targetWidget.bounds.width, targetWidget.bounds.height, true);
    }
  }

  @Override
  protected void clipChild(Widget child,
                          IntRect clip)
  {
    // Clips with no width are ignored.
    if ( clip.width <= 0 )
    {
      return;
    }
    else if ( child == this )
    {
      // The panel's own area bypasses the scroll shift below.
      super.clipChild(child, clip);

      return;
    }

    // Shift to absolute content coordinates.
    IntRect shifted = clip.translate(layoutBounds.x - getExtraWidth(),
                                     layoutBounds.getY()
                                     - scrollOffset);
    final IntRect container = layoutBounds;

    IntRect
      leftClip = shifted,
      drawBounds = container;

    /*  Intersection with the visible content bounds
     */
    {
      int t,l,r,b,w,h;
      t = drawBounds.getY();
      l = drawBounds.x;
      r = drawBounds.getMaxX();
      b = drawBounds.getMaxY();
      w = drawBounds.width;
      h = drawBounds.height;

      if (w > 0 && h > 0)
      {
        drawBounds = leftClip;

        if (drawBounds.width > 0 && drawBounds.height > 0)
        {
          // The +1 treats getMaxX/getMaxY as inclusive edges. An empty clip falls back to the full
          // content bounds.
          int nx = MathUtil.max(drawBounds.x, l),
              ny = MathUtil.max(drawBounds.getY(), t),
              nw = MathUtil.min(r, drawBounds.getMaxX()) - nx + 1,
              nh = MathUtil.min(b, drawBounds.getMaxY()) - ny + 1;

          drawBounds.set(nx, ny, nw, nh);
        }
        else
        {
          drawBounds.set(l, t, w, h);
        }
      }
    }

    // A panel without a parent collects the area itself; otherwise the area goes up unchanged for
    // the same child.
    if (parent == null)
    {
      if (host != null) host.invalidateRect(clip);
    }
    else
    {
      parent.clipChild(child, clip);
    }
  }

  public int getExtraHeight()
  {
    return 0;
  }

  public int getExtraWidth()
  {
    return 0;
  }

  /**
   * Detect whether this panel has changed its height.
   *
   * @return <code>true</code> if <code>layoutBounds.height</code> differs
   * from the <code>thumbLength</code>, <code>false</code> if not.
   */
  public final boolean hasHeightChanged()
  {
    return ( thumbLength != layoutBounds.height );
  }

  final int getViewportHeight()
  {
    // getExtraHeight is a strip reserved below the viewport. It is 0 here, so the viewport is the
    // full layout height unless a subclass reserves a strip.
    return ( layoutBounds.height - getExtraHeight() );
  }

  final int getAvailableWidth()
  {
    // style.fontSize doubles as the scrollbar width, so the content gets the layout width minus
    // one scrollbar strip.
    return ( layoutBounds.width - style.fontSize );
  }

  private int computeThumbOffset()
  {
    // Thumb top as the scrolled share of the track. Example: track 200, content 1000, offset 250
    // gives 200 / (1000 / 250) = 50. With offset 0 the divisor is infinite in double arithmetic
    // and the result is 0.
    return (int)((bounds.height - style.getVerticalMargin())
                 / (1.0 * contentHeight / scrollOffset));
  }

  final void drawScrollbar(int width, int height, Painter p,
                           boolean vertical, int left, int top,
                           int clampWidth, int clampHeight)
  {
    // The thumb is filled in the color the caller set; the arrows below use the disabled color.
    p.fillRect(left, top,
               clampWidth, clampHeight);

    p.setColor(style.colorDisabled);

    // Monochrome displays get only the thumb, no arrows.
    if ( ColorSearch.isTransparent(p.getColor()) )
    {
      return;
    }

    p.setStrokeWidth(style.fontSize / 5);

    if ( vertical )
    {
      // Arrow up.
      final int bsize = clampWidth - 2,
                boffs = (clampWidth - bsize) / 2;

      // The arrow box is inset by one pixel on each side: a width of 12 gives bsize 10 and boffs
      // 1.
      left += boffs;
      // The up arrow only shows once the thumb has left the top.
      if ( top > 0 )
      {
        p.drawRect(left, top + boffs, bsize, bsize);
      }

      // canScrollFurther is true at the bottom, so the down arrow only shows while more content
      // lies below.
      if ( !canScrollFurther(height) )
      {
        // Also paint arrow down to left and top + length.
        p.drawRect(left, top + clampHeight - bsize, bsize, bsize);
      }
    }
    else
    {
      // Arrow left.
      final int bsize = clampHeight - 2,
                boffs = (clampHeight - bsize) / 2;

      top += boffs;
      if ( left > 0 )
      {
        p.drawRect( left + boffs, top, bsize, bsize);
      }

      if ( !canScrollTo(width) )
      {
        // Also paint arrow right to left + length and top.
        p.drawRect( left + clampWidth - bsize, top, bsize, bsize);
      }
    }
  }

  void paintScrollbar(Painter p)
  {
    int length = getAvailableWidth(),
             x = length + style.offsetLeft;

    // Paint ScrollBar -frame
    p.setColor(style.colorNormal);
    // The track strip sits right of the content and spans the height inside the vertical margins.
    // The painter's origin is the content's, offsetTop below the top of the bounds.
    p.fillRect(x, style.marginTop - style.offsetTop,
               style.fontSize,
               bounds.height - style.getVerticalMargin());

    // Paint ScrollBarArrow
    p.setColor(style.colorSelected);
    drawScrollbar(length, getViewportHeight(), p, true,
                 x, computeThumbOffset(),
                 style.fontSize, thumbLength);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void paintContent(Painter p)
  {
    CanvasState cs = p.getState();

    p.moveTo(layoutBounds.width, layoutBounds.height);
    // Content is painted shifted by the scroll offset. The saved state is restored before the
    // scrollbar, so the bar stays fixed.
    p.translate(-getExtraWidth(), -scrollOffset);

    super.paintContent(p);
    p.restoreState(cs);

    // A zero scrollbar width disables the bar entirely.
    if ( style.fontSize > 0 )
    {
      paintScrollbar(p);
    }
  }

  @Override
  protected final void layoutChild(Widget child, Renderer renderer)
  {
    // When the panel is detached or has no extra strip, a child lays out normally. Otherwise the
    // child depends on the panel's size, so the whole panel is laid out again at its current
    // bounds with sizing 3 in both directions.
    if ( child == this
         || parent == null || getExtraHeight() <= 0 )
    {
      super.layoutChild(child, renderer);
    }
    else
    {
      // The child based on the panel's size, so re-layout the panel on its
      // new child bounds.
      layoutContent(false, renderer,
                    new IntRect(0, 0, bounds.width, bounds.height),
                    (byte) 3, (byte) 3,
                    prefWidth, prefHeight);
    }
  }

  protected void layoutContent(boolean maximizeSize, Renderer renderer, IntRect t,
                     byte sizingWidth, byte sizingHeight, int prefWidth, int prefHeight)
  {
    // A negative preferred size means none is set; the available size is used instead.
    final int checkW = ( prefWidth < 0 ) ? t.width : prefWidth,
              checkH = ( prefHeight < 0 ) ? t.height : prefHeight,
              scrollbar_size = style.fontSize,
              bottomOffset = getExtraHeight();

    if ( !maximizeSize || dirty
       || parent == null || bottomOffset <= 0 )
    {
      // The content width is unbounded when an extra strip exists; otherwise it is the available
      // width minus the scrollbar.
      if ( getExtraHeight() > 0 )
      {
        t.setWidth(Integer.MAX_VALUE);
      }
      else
      {
        t.setWidth(checkW - scrollbar_size);
      }

      // With a scrollbar the content height is unbounded, so contentHeight becomes the content's
      // full natural height.
      if ( style.fontSize > 0 )
      {
        t.setHeight(Integer.MAX_VALUE);
      }
      else
      {
        t.setHeight(checkH - bottomOffset);
      }

      // After this call, t holds the content size.
      super.layoutChildren(renderer, t, sizingWidth);

      contentWidth = t.width;
      contentHeight = t.height;
    }
    else
    {
      // The maximizing layout of an attached, clean panel with an extra strip only invalidates.
      // contentWidth and contentHeight keep their previous values.
      relayout(this, null);
    }

    // Outer size: a preferred size wins, a root panel fills the available space, and sizing 2 or 3
    // fills. Any other sizing shrinks to the content plus the scrollbar, capped at the available
    // size. Example: content 150, bar 12, available 200 gives 162.
    if ( prefWidth >= 0 )
    {
      t.setWidth(prefWidth);
    }
    else if ( parent == null )
    {
      t.setWidth(checkW);
    }
    else
    {
      switch ( sizingWidth )
      {
      case 2:
      case 3:
        t.setWidth(checkW);
        break;
      default:
        t.setWidth(MathUtil.min(contentWidth + scrollbar_size, checkW));
        break;
      }
    }

    if ( prefHeight >= 0 )
    {
      t.setHeight(prefHeight);
    }
    else if ( parent == null )
    {
      t.setHeight(checkH);
    }
    else
    {
      switch ( sizingHeight )
      {
      case 2:
      case 3:
        t.setHeight(checkH);
        break;
      default:
        t.setHeight(MathUtil.min(contentHeight + bottomOffset, checkH));
        break;
      }
    }

    // Every layout scrolls back to the top.
    scrollOffset = 0;

    final int vpLength = t.height - bottomOffset;

    // This compares against the full height, not vpLength. When the content fits, the thumb fills
    // the viewport and the scrollbar areas are not invalidated.
    if ( contentHeight < t.height )
    {
      thumbLength = vpLength;
      return;
    }

    // This equals vpLength squared over contentHeight: viewport 200 and content 800 give 200 /
    // (800 / 200) = 50.
    thumbLength = (int) (vpLength / (1.0f * contentHeight / vpLength));

    /*  Invalidate the scrollbar areas.
     */
    super.clipChild(this,
        new IntRect(bounds.width - style.fontSize, 0,
                          style.fontSize, bounds.height));

    // The extra strip along the bottom is invalidated too when present.
    if ( getExtraHeight() > 0 )
    {
      super.clipChild(this,
          new IntRect(0, bounds.height - getExtraHeight(),
                            bounds.width, getExtraHeight()));
    }
  }

  @Override
  protected final void layoutSelf(Renderer renderer, IntRect t,
                        byte sizingWidth, byte sizingHeight,
                        int prefWidth, int prefHeight)
  {
    layoutContent(true, renderer, t, sizingWidth, sizingHeight,
                  prefWidth, prefHeight);
  }

  private boolean canScrollFurther(int length)
  {
    // True once the view reaches the content end. scrollBy and drawScrollbar both treat this as
    // "at the bottom".
    return ( scrollOffset + length >= contentHeight );
  }

  protected boolean canScrollTo(int width)
  {
    return true;
  }

  private boolean scrollBy(boolean up, int step)
  {
    final int vpLength = getViewportHeight();

    // There is nothing to scroll when the content fits the viewport.
    if ( contentHeight <= vpLength )
    {
      return false;
    }

    // applyPercent turns step into pixels against the viewport height.
    step = LibUtils.applyPercent(vpLength, step);
    if ( up )
    {
      if ( scrollOffset == 0 )
      {
        return false;
      }
      else
      {
        scrollOffset = MathUtil.max(0, scrollOffset - step);
      }
    }
    else
    {
      if ( canScrollFurther(vpLength) )
      {
        return false;
      }
      else
      {
        // Clamped so the last viewport ends at the content end. Example: content 500, viewport
        // 200, offset 250, step 60 gives min(310, 300) = 300.
        scrollOffset = MathUtil.min(scrollOffset + step,
                                     contentHeight - vpLength);
      }
    }

    // Repaints with the new offset.
    relayout(this, null);

    return true;
  }

  @Override
  public boolean checkState(int state, boolean packing, boolean send)
  {
    // The container handles states first; only unhandled ones scroll. States 1 and 2 scroll up and
    // down by 10, states 5 and 6 by 100, both through applyPercent.
    if ( super.checkState(state, packing, send) )
    {
      return true;
    }

    switch ( state )
    {
      case 1:
        return scrollBy(true, 10);
      case 2:
        return scrollBy(false, 10);
      case 5:
        return scrollBy(true, 100);
      case 6:
        return scrollBy(false, 100);
      default:
        break;
    }
    return false;
  }

  @Override
  public boolean dispatchEvent(int id, int x, int y,
                                  int keyCode, int keyChar)
  {
    // Scrollbar handling applies only to ids above 1, and only while the content overflows.
    // Everything else goes to the container with keyChar shifted into content coordinates.
    if ( id > 1 && contentHeight > getViewportHeight() )
    {
      switch ( id )
      {
      case 2:
        // A press counts when keyCode lies in the scrollbar strip at the right edge. keyChar is
        // taken as the vertical position.
        if ( keyCode - getExtraWidth() > bounds.width
                                        - style.fontSize
                                        - style.offsetRight )
        {
          dragStart = dragLast = keyChar;

          return true;
        }

        break;
      case 3:
        if ( dragStart >= 0 )
        {
          final int vpLength = getViewportHeight();
          // Maps the drag delta from track to content. Example: viewport 200, no extra strip,
          // content 1000, delta 10 gives 200 / 10 = 20, then 1000 / 20 = 50 pixels. A zero delta
          // gives an infinite divisor and no movement. The compound assignment narrows the float
          // result back to int.
          float pctPressed = ((float) vpLength - getExtraHeight())
                             / (keyChar - dragLast);
          scrollOffset += contentHeight / pctPressed;

          // Keeps the offset within 0..contentHeight - viewport.
          scrollOffset = MathUtil.max(0, MathUtil.min(scrollOffset,
                                              contentHeight - vpLength));
          dragLast = keyChar;

          relayout(this, null);

          return true;
        }

        break;
      case 4:
        if ( dragStart >= 0 )
        {
          // A release at the press position is a click: above the thumb it pages up, below it
          // pages down, and on the thumb nothing scrolls. Any release ends the drag.
          if ( dragStart == keyChar )
          {
            dragStart = -1;

            final int th = computeThumbOffset();
            final int bh = th + thumbLength;

            if (keyChar < th)
            {
              scrollBy(true, 100);
            }
            else if (keyChar > bh)
            {
              scrollBy(false, 100);
            }

            return true;
          }

          dragStart = -1;

          return true;
        }

        break;
      case 5:
        // Event 5 goes to the children first. If they ignore it, the panel scrolls by 10, upward
        // for negative y.
        if ( !super.dispatchEvent(id, x, y, keyCode,
                                  keyChar + scrollOffset)
             && !scrollBy(y < 0, 10) )
        {
          return false;
        }

        return true;
      default:
        break;
      }
    }

    return super.dispatchEvent(id, x, y, keyCode,
                               keyChar + scrollOffset);
  }
}
