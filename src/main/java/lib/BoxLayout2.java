package lib;

/** Stacks the children horizontally or vertically, depending on the mode. */
final public class BoxLayout2 extends FocusHandler {
  /**
   * Selects the stacking rule: layout accepts 1 to 4 and 16 to 19 and throws
   * IllegalArgumentException for anything else.
   */
  private final byte mode;

  public BoxLayout2(byte mode) {
    this.mode = mode;
  }

  /**
   * Re-places w2 after a size change. An outer size of -1 returns true only if the watched
   * dimension stayed the same, a fixed size returns true, and sizes below -1 return false without
   * placing. Modes 4 and 19 return false without placing anything.
   */
  @Override
  public final boolean handleKey(Renderer renderer, int direction, int w, int h, Widget w2) {
    int dir;
    switch(mode) {
      // Mode 1 with an outer X of 0 breaks out to the horizontal handling below.
      case 1 : // Figure out which way to shrink the widget.
        if ((dir = getOuterX(w2)) != 0) {
          if (dir == -1) {
            int oldw = w2.bounds.width;
            WidgetUtils.layoutIfChanged(w2, renderer, w2.bounds.x, w2.bounds.getY(), w,
              (byte)1, h, (byte)3);

            if (oldw == w2.bounds.width) {
              return true;
            }
            return false;
          }
          // Sizes below -1 are shares of space left over by siblings, which only layout can
          // compute.
          if (dir < 0) {
            return false;
          }

          WidgetUtils.layoutIfChanged(w2, renderer, w2.bounds.x, w2.bounds.getY(),
          w2.layoutBounds.width, (byte)3, h, (byte)3);
          return true;
        }
        break;
      case 2 :
      case 3 :
        break;
      case 16 :
        if ((dir = getOuterY(w2)) != 0) {
          if (dir == -1) {
            int oldh = w2.bounds.height;
            WidgetUtils.layoutIfChanged(w2, renderer, w2.bounds.x, w2.bounds.getY(), w,
              (byte)3, h, (byte)1);
            if (oldh == w2.bounds.height) {
              return true;
            } else {
              return false;
            }
          }
          if (dir < 0) {
            return false;
          }
          WidgetUtils.layoutIfChanged(w2, renderer, w2.bounds.x, w2.bounds.getY(), w,
            (byte)3, w2.layoutBounds.height, (byte)3);
          return true;
        }
        // Deliberate fall-through.
      case 17 :
      case 18 :
        dir = getOuterY(w2);
        // Captured before any placement so the result can be compared with the size this call
        // started from.
        int oldw = w2.bounds.width;
        if (dir != 0) {
          if (dir == -1) {
            int oldh = w2.bounds.height;
            WidgetUtils.layoutIfChanged(w2, renderer, w2.bounds.x, w2.bounds.getY(), w,
              (byte)1, h, (byte)1);
            if (oldw == w2.bounds.width && oldh == w2.bounds.height) {
              return true;
            } else {
              return false;
            }
          }
          if (dir < 0) {
            return false;
          }
          // Grow and shrink the rest.
          WidgetUtils.layoutIfChanged(w2, renderer, w2.bounds.x, w2.bounds.getY(), w,
            (byte)1, w2.layoutBounds.height, (byte)3);
          if (oldw == w2.bounds.width) {
            return true;
          } else {
            return false;
          }
        }
        // A zero outer Y takes its width from layoutBounds and height 0, then falls through to
        // return false.
        WidgetUtils.layoutIfChanged(w2, renderer, w2.bounds.x, w2.bounds.getY(),
          w2.layoutBounds.width, (byte)3, 0, (byte)3);
        // Deliberate fall-through.
      default :
        return false;
    }
    // Reached by modes 2 and 3, and by mode 1 when its outer X is 0.
    dir = getOuterX(w2);
    // Read before placing so the comparisons below see the height before this call.
    int oldh = w2.bounds.height;
    if (dir == 0) {
      WidgetUtils.layoutIfChanged(w2, renderer, w2.bounds.x, w2.bounds.getY(), 0,
        (byte)3, w2.layoutBounds.height, (byte)3);
      return true;
      // Shrink the widget.
    } else if (dir == -1) {
      int oldw = w2.bounds.width;
      WidgetUtils.layoutIfChanged(w2, renderer, w2.bounds.x, w2.bounds.getY(), w,
        (byte)1, h, (byte)1);

      if (oldw == w2.bounds.width && oldh == w2.bounds.height) {
        return true;
      }
      return false;
    }
    if (dir < 0) {
      return false;
    }
    WidgetUtils.layoutIfChanged(w2, renderer, w2.bounds.x, w2.bounds.getY(),
      w2.layoutBounds.width, (byte)3, h, (byte)1);

    if (oldh == w2.bounds.height) {
      return true;
    }
    return false;
  }

  /**
   * Callers pass only outer below -1. For -40 this gives LibUtils.applyPercent(length, 40); for -10250 it
   * gives LibUtils.scaleByPercent(length, 2.5f), and for -15000 half of length.
   */
  private static final int computeOffset(int length, int outer) {
    // Past 100 the negated value is a scale factor offset by 10000, otherwise a percentage.
    if ((outer = 0 - outer) > 100) {
      return (int)LibUtils.scaleByPercent(length, (outer - 10000) / 100f);
    }
    return LibUtils.applyPercent(length, outer);
  }

  /** Places the children and updates the bounds to fit them. */
  @Override
  public final void layout(Renderer renderer, IntRect bounds, ArrayVector children, byte alignment) {
    // Cross-axis alignment for the children; modes 2 to 4 and 17 to 19 replace it with 1.
    byte subalignment = 3;

    switch(mode) {
      case 1 :
        break;
      case 2 :
      case 3 :
      case 4 :
        subalignment = 1;
        break;
      case 17 :
      case 18 :
      case 19 :
        subalignment = 1;
        // Deliberate fall-through.
      case 16 : {
        // Shrinks by each stretching child's placed height and each fixed child's requested
        // height. Shares are then taken from what is left.
        int h = bounds.height; // Height left for the stretching children.
        int w = 0; // Widest child.
        int w2 = 0; // Widest child whose width differs from the container's.
        // First pass, place everything with a zero, stretching or fixed outer Y.
        for (int i = 0, count = children.size(), offy; i < count; i++) {
          Widget w3 = (Widget)children.get(i);
          // If the Y is 0, then we don't care about the height.
          if ((offy = getOuterY(w3)) == 0) {
            WidgetUtils.layoutIfChanged(w3, renderer, 0, 0, bounds.width, subalignment, 0, (byte)3);
          } else if (offy == -1) {
            // Grow the outer Y.
            WidgetUtils.layoutIfChanged(w3, renderer, 0, 0, bounds.width, subalignment, h, (byte)1);
            h -= w3.bounds.height;
          } else if (offy > 0) {
            WidgetUtils.layoutIfChanged(w3, renderer, 0, 0, bounds.width, subalignment, offy, (byte)3);
            h -= offy;
          }
        }

        // Second pass, place the rest.
        int lasty = 0;
        for (int i = 0, count = children.size(), offy; i < count; i++) {
          Widget w3 = (Widget)children.get(i);
          // Shares are computed only now, after the first pass has left its remainder in h.
          if ((offy = getOuterY(w3)) < -1) {
            int y = computeOffset(h, offy);
            WidgetUtils.layoutIfChanged(w3, renderer, 0, lasty, bounds.width, subalignment, y, (byte)3);
          } else {
            // Children placed in the first pass keep their size and are only moved.
            w3.setPosition(0, lasty, true);
          }
          lasty += w3.bounds.height;
          w = MathUtil.max(w, w3.bounds.width);
          // Children already as wide as the container do not count toward w2.
          if (w3.bounds.width != bounds.width) {
            w2 = MathUtil.max(w2, w3.bounds.width);
          }
        }
        // The container's height becomes the sum of the child heights.
        bounds.setHeight(lasty);
        switch(mode) {
          case 17 :
            break;
          case 18 :
            // Give every child the width of the widest one.
            for (int i = children.size() - 1; i >= 0; i--) {
              Widget w3 = (Widget)children.get(i);
              WidgetUtils.layoutAt(w3, renderer, w3.bounds.x, w3.bounds.getY(),
                w, w3.bounds.height, true);
            }
            break;
          case 19 :
            for (int i = children.size() - 1; i >= 0; i--) {
              Widget w3 = (Widget)children.get(i);
              WidgetUtils.layoutAt(w3, renderer, w3.bounds.x, w3.bounds.getY(),
                w2, w3.bounds.height, true);
            }
            bounds.setWidth(w2);
            return;
          // Mode 16 leaves the container width unchanged.
          default :
            return;
        }
        bounds.setWidth(w);
        return;
      }
      default : // Unknown stack layout.
        throw new IllegalArgumentException(String.valueOf(mode));
    }

    int w = bounds.width; // Width left for the stretching children.
    int h = 0; // Tallest child.
    // First pass, place all with 0, stretching or fixed outer X, and figure out how much width is left.
    for (int i = 0, count = children.size(), offx; i < count; i++) {
      Widget w3 = (Widget)children.get(i);
      // Same two passes as the vertical case, with the axes swapped.
      offx = getOuterX(w3);
      if (offx == 0) {
        WidgetUtils.layoutIfChanged(w3, renderer, 0, 0, 0, (byte)3, bounds.height, subalignment);
      } else if (offx == -1) {
        // Grow the outer X.
        WidgetUtils.layoutIfChanged(w3, renderer, 0, 0, w, (byte)1, bounds.height, subalignment);
        w -= w3.bounds.width;
      } else if (offx > 0) {
        WidgetUtils.layoutIfChanged(w3, renderer, 0, 0, offx, (byte)3, bounds.height, subalignment);
        w -= offx;
      }
    }

    // Second pass, place what we can.
    int lastx = 0;
    for (int i = 0, count = children.size(), offx; i < count; i++) {
      Widget w3 = (Widget)children.get(i);
      if ((offx = getOuterX(w3)) < -1) {
        WidgetUtils.layoutIfChanged(w3, renderer, lastx, 0, computeOffset(w, offx), (byte)3, bounds.height, subalignment);
        lastx += w3.bounds.width;
        h = MathUtil.max(h, w3.bounds.height);
      } else {
        w3.setPosition(lastx, 0, true);
        lastx += w3.bounds.width;
        h = MathUtil.max(h, w3.bounds.height);
      }
    }
    // The container's width becomes the sum of the child widths.
    bounds.setWidth(lastx);
    switch(mode) {
      case 2 :
        break;
      case 3 :
        // Give every child the height of the tallest one.
        for (int i = children.size() - 1; i >= 0; i--) {
          Widget w3 = (Widget)children.get(i);
          WidgetUtils.layoutAt(w3, renderer, w3.bounds.x, w3.bounds.getY(),
            w3.bounds.width, h, true);
        }
        break;
      case 4 :
        // Mode 4 ends with width 1 in place of the summed width.
        bounds.setHeight(h).setWidth(1);
        return;
      default :
        return;
    }
    bounds.setHeight(h);
  }
}
