/*
 * Keeps at most one focused toggle child and routes input through it and the layout's
 * FocusHandler. Adding and removing children keep the focusable list and the focused reference in
 * step, and updateFocus mirrors the focused child's active state on the container. Key checks ask
 * the focused child first, then layout.navigate, then the base Cell. Pointer events and probes go
 * to the focusable child that the handler finds under the position, with coordinates made relative
 * to that child. The drag target is static, so every instance shares it.
 */
package lib;

/** Container that tracks its focused child and routes input to its focusable children. */
public class FocusContainer extends Cell {
  public FocusContainer() {setName("ContainerFocus");}

  @Override
  final protected boolean checkReady() {return true;}

  protected static Chainable identity(Chainable child) {return child;}

  @Override
  final void setActive(boolean active) {
    // Deactivating the container also deactivates its focused child; activating it leaves the
    // child alone.
    if (!active && focused != null) {
      focused.setActive(false);
    }
    super.setActive(active);
  }

  private ToggleWidget focused; // When a child is focused, this container is active.
  /**
   * Called with a child whose active state has changed. A newly active child takes focus from the
   * previous one, which is switched off, and the container turns active. When the focused child
   * goes inactive, focus is cleared before the container is deactivated, so the override above
   * does not call that child again.
   */
  void updateFocus(ToggleWidget widget) {
    if (widget.isActive()) {
      if (focused == widget) {
        return;
      }
      if (focused != null) {
        focused.setActive(false);
      }
      focused = widget;
      setActive(true);
    } else {
      if (focused == widget) {
        focused = null;
        setActive(false);
      }
    }
  }

  /**
   * Holds only ToggleWidget children whose checkReady() is true. Only these receive pointer
   * events, probes and navigation.
   */
  final private ArrayVector focusable = new ArrayVector(16);
  @Override
  public Cell add(Widget w, int position) {
    super.add(w, position);
    if (w instanceof ToggleWidget) {
      final ToggleWidget w2 = (ToggleWidget)w;
      // checkReady is read only here, so a child that becomes ready after being added is never
      // made focusable.
      if (w2.checkReady()) {
        focusable.add(w2);
      }
    }
    return this;
  }
  private void onRemoved(Widget child) {
    // A removed drag target still gets its canFocus call to end the drag; an exception there is
    // logged so the removal completes.
    if (dragTarget == child) {
      try {dragTarget.canFocus();} catch (Exception e) {BaseLogger.log((byte)4, e);}
      dragTarget = null;
    }
    if (child instanceof ToggleWidget) {
      if (child == focused) {
        focused.setActive(false);
      }
      focusable.removeElement((ToggleWidget)child);
    }
  }

  @Override
  public Cell removeAt(int index) {
    onRemoved(childAt(index));
    return super.removeAt(index);
  }
  @Override
  public Cell remove(Widget w) {
    onRemoved(w);
    return super.remove(w);
  }
  @Override
  public Cell clear() {
    focusable.clearNulls();
    if (focused != null) {
      focused.setActive(false);
    }
    if (dragTarget != null) {
      try {dragTarget.canFocus();} catch (Exception e) {BaseLogger.log((byte)4, e);}
      dragTarget = null;
    }
    return super.clear();
  }

  @Override
  public boolean isEnabled(int key) {
    if (focused != null && focused.isEnabled(key) ||
    super.isEnabled(key))
    {return true;}
    return false;
  }

  @Override
  public boolean isLocked(int key) {
    if (focused != null && focused.isLocked(key) ||
    super.isLocked(key))
    {return true;}
    return false;
  }

  @Override
  public boolean checkState(int key, boolean bIsTyping, boolean shift) {
    // Short-circuit order matters: the focused child handles the key first, navigation may move
    // focus only if it declined, and the base Cell sees what is left.
    if (focused != null && focused.checkState(key, bIsTyping, shift) ||
    // This is the code that's responsible for the container updating focus.
    layout.navigate(this, focusable, key, bIsTyping, shift, focused) ||
    super.checkState(key, bIsTyping, shift))
    {return true;}
    return false;
  }

  private static Action dragTarget = null;
  /** Passes the event to the focusable child under the position, translated into the child's
   * coordinates. A motion over a new draggable child ends the previous drag target first. */
  public boolean dispatchEvent(int event, int key, int x1, int cost, int bound) {
    final FocusHandler handler = this.layout;
    final ToggleWidget child = layout.findChild(focusable, cost, bound);
    // With no child under the position, any drag ends and the event is refused, whatever its code.
    if (child == null) {
      if (dragTarget != null) {
        dragTarget.canFocus();
        dragTarget = null;
      }
      return false;
    } else if (event == 1 && child instanceof Action && dragTarget != child) {
      if (dragTarget != null) {
        dragTarget.canFocus();
        dragTarget = null;
      }
      child.onMotion(cost - child.layoutBounds.x, bound - child.layoutBounds.getY());
      dragTarget = (Action)child;
    }

    cost -= child.layoutBounds.x;
    bound -= child.layoutBounds.getY();

    switch (event) {
      case 1 :
        return child.hasOptionPair(cost, bound);
      case 2 :
        return child.hasOptionTriple(key, cost, bound);
      case 3 :
        return child.applyOption(key, cost, bound);
      case 4 :
        return child.resetOption(key, cost, bound);
      case 5 :
        return child.checkWindow(key, x1, cost, bound);
    }
    // Codes outside 1 to 5 are rejected only after a child has been found.
    throw new IllegalArgumentException(String.valueOf(event));
  }

  @Override
  public final boolean hasOptionPair(int x, int y) {
    return dispatchEvent(1, 0, 0, x, y);
  }
  @Override
  public final boolean hasOptionTriple(int button, int x, int y) {
    return dispatchEvent(2, button, 0, x, y);
  }
  @Override
  public final boolean applyOption(int button, int x, int y) {
    return dispatchEvent(3, button, 0, x, y);
  }
  @Override
  public final boolean resetOption(int button, int x, int y) {
    return dispatchEvent(4, button, 0, x, y);
  }
  @Override
  public final boolean checkWindow(int direction, int keyState, int x, int y) {
    return dispatchEvent(5, direction, keyState, x, y);
  }

  @Override
  protected boolean onAction(Probe probe) {
    ToggleWidget child;
    if ((child = layout.findChild(focusable, probe.cost, probe.bound)) == null) {
      return false;
    }
    // The probe is changed in place: its position becomes relative to the child, and the child
    // becomes its parent.
    probe.cost -= child.layoutBounds.x;
    probe.bound -= child.layoutBounds.getY();
    probe.parent = child;
    return child.onAction(probe);
  }
}
