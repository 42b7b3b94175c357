/*
 * Scrolls content sideways by one offset, scrollOffset2, which shifts each child's screen X and
 * every pointer X passed to the base panel. layoutContent resets the offset and sizes the thumb,
 * and paintScrollbar draws the bar below the viewport from that length and the offset. A press in
 * the bottom strip starts a drag, and moves scroll in proportion to the content. A release at the
 * press point pages one view toward the click, and an unhandled wheel event scrolls a tenth of a
 * view.
 */
package lib;

/** Container that scrolls its content horizontally, with a scrollbar along the bottom. */
public class ScrollContainer extends ScrollPanel {
  public ScrollContainer() {setName("ContainerScrollXY");}

  @Override
  public final boolean scrollIntoView(int x, int y, int w, int h, boolean deep) {
    // The base class scrolls without going deep; its result decides the return value only when no
    // horizontal move is needed.
    boolean probe = super.scrollIntoView(x, y, w, h, false);
    final int end = x + w;
    int visibleWidth = getAvailableWidth();
    // An area wider than the view only scrolls if the offset lies outside of it.
    if (w > visibleWidth) {
      if (scrollOffset2 < x || scrollOffset2 > end) {
        setScrollOffset(x);
      } else {
        return false;
      }
    } else if (x < scrollOffset2) {
      setScrollOffset(x);
    } else if (end > scrollOffset2 + visibleWidth) {
      setScrollOffset(end - visibleWidth);
    } else if (!probe) {
      return false;
    }
    relayout(this, null);
    return true;
  }

  private int thumbPos; // Length of the scrollbar thumb.
  /** Horizontal offset of the content; no bounds checking is done. */
  public int scrollOffset2 = 0;
  @Override
  protected final int computeScreenX(Widget child) {
    return super.computeScreenX(child) - scrollOffset2;
  }

  private int computeThumbOffset() {
    // Equals width * offset / contentWidth: width 200, content 800 and offset 400 give 100. At
    // offset 0 the double division gives infinity, so the result is 0.
    return (int)(bounds.width / ((double)contentWidth / scrollOffset2));
  }

  @Override
  final void paintScrollbar(Painter painter) {
    super.paintScrollbar(painter);
    final int x = getAvailableWidth();
    final int viewportHeight = getViewportHeight();
    final int y = viewportHeight + style.marginTop;
    painter.setColor(style.colorNormal);
    painter.fillRect(0, y, x, style.fontSize);
    // Paint a circle in the bottom-right corner.
    painter.setColor(style.colorDisabled);
    // With fontSize 16 the circle has radius 7 and stroke 3, centred 8 pixels from the right and
    // bottom edges.
    final int radius = (style.fontSize >> 1) - 1;
    final int centerX = bounds.width  - (style.fontSize >> 1);
    final int centerY = bounds.height - (style.fontSize >> 1);
    painter.setStrokeWidth((style.fontSize / 5));
    painter.drawCircle(centerX, centerY, radius);
    drawScrollbar(x, viewportHeight, painter, false, computeThumbOffset(), y, thumbPos, style.fontSize);
  }

  @Override
  final public int getExtraHeight() {
    return style.fontSize;
  }
  public void setScrollOffset(int newOffset) {
            scrollOffset2 = newOffset;
  }
  @Override
  final public int  getExtraWidth()  {
        return scrollOffset2;
  }

  @Override
  final protected void layoutContent(boolean brk, Renderer renderer, IntRect r, byte x, byte y, int d, int e) {
    super.layoutContent(brk, renderer, r, x, y, d, e);
    setScrollOffset(0);
    int length = r.width - style.fontSize;
    if (contentWidth < r.width) {
      thumbPos = length;
    } else {
      // The thumb length is length * length / contentWidth: r.width 216 with fontSize 16 gives
      // length 200, and content 800 then gives 50.
      thumbPos = (int)(length / ( (float)contentWidth / (float)length));
    }
  }
  @Override
  protected final boolean canScrollTo(int since) {
    // Only exact equality counts; when since is the view width, this is true once the content's
    // right edge is reached.
    if (scrollOffset2 + since == contentWidth) {
      return true;
    }
    return false;
  }
  private boolean scrollBy(boolean up, int amount) {
    final int availableSpace = getAvailableWidth();
    if (contentWidth <= availableSpace) {
      return false;
    }
    final int scrollAmount = LibUtils.applyPercent(availableSpace, amount);
    // If we're scrolling up, then we want the offset to decrease.
    if (up) {
      if (scrollOffset2 == 0) {
        return false;
      }
      setScrollOffset(MathUtil.max(0, scrollOffset2 - scrollAmount));
    } else {
      if (canScrollTo(availableSpace)) {
        return false;
      }
      // The clamp keeps the view inside the content: view 200, content 800, offset 550 and amount
      // 100 give min(750, 600) = 600.
      setScrollOffset(MathUtil.min(scrollOffset2 + scrollAmount, contentWidth - availableSpace));
    }
    relayout(this, null);
    return true;
  }
  /**
   * A value of -1 means no drag; lastDragY holds the last cost position.
   */
  private int dragStart = -1;
  private int lastDragY = -1;
  @Override
  public final boolean dispatchEvent(int button, int key, int keyState, int cost, int bound) {
    if (button > 1 && contentWidth > getAvailableWidth()) {
      switch (button) {
        case 2 :
          // Only allow dragging on the bottom bar.
          if (bound > (bounds.height - style.offsetBottom - style.fontSize)) {
            dragStart = cost;
            lastDragY = cost;
            return true;
          }
          break;
        case 3 :
          if (dragStart >= 0) {
            final int sbWidth = getAvailableWidth();
            // The pointer delta is scaled by contentWidth over the track: view 216, fontSize 16,
            // content 800 and a move of 10 add 40 to the offset.
            final float viewTiming = (float)(sbWidth - style.fontSize) / (float)(cost - lastDragY);
            scrollOffset2 += ((float)contentWidth / viewTiming);
            setScrollOffset(MathUtil.min(MathUtil.max(0, (scrollOffset2)), contentWidth - sbWidth));
            lastDragY = cost;
            relayout(this, null);
            return true;
          }
          break;
        case 4 :
          if (dragStart >= 0) {
            if (dragStart == cost) {
              dragStart = -1;
              final int thumbStart = computeThumbOffset();
              final int thumbEnd   = thumbStart + thumbPos;
              // A click outside the thumb scrolls a full view toward it.
              if (cost < thumbStart) { // If the event is before the thumb start
                scrollBy(true,  100);
              } else if (cost > thumbEnd) { // If the event is after the thumb end
                scrollBy(false, 100);
              }
              return true;
            } else {
              dragStart = -1;
              return true;
            }
          }
          break;
        case 5 :
          if (!super.dispatchEvent(button, key, keyState,
            cost + this.scrollOffset2, bound)
          ) {
            // When the base panel declines, the wheel scrolls sideways only if the content is not
            // taller than the viewport. A negative keyState scrolls toward the start.
            if (contentHeight > getViewportHeight() || !scrollBy(keyState < 0, 10)) {
              return false;
            }
          }
          return true;
        default :
          break;
      }
    }
    return super.dispatchEvent(button, key, keyState, cost + this.scrollOffset2, bound);
  }
}
