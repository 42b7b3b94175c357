package lib;

/**
 * A <code>Widget</code> that can be activated.
 */
public abstract class ToggleWidget extends Widget
{
  private boolean active = false;

  /**
   * Set the active state and notify the parent container.
   */
  void setActive(boolean active)
  {
    // Set before notifying, so the container's updateFocus sees the new isActive() value.
    this.active = active;

    // The parent must be a FocusContainer, or the cast throws ClassCastException.
    if ( parent != null )
    {
      ((FocusContainer) parent).updateFocus(this);
    }

    // Propagate activity
    if ( isInGroup() )
    {
      WidgetUtils.getAnchor((Widget) parent).setSize(active, 0, 0);
    }

    // Runs last, after the container and the display have been updated.
    onActiveChanged(active);
  }

  /**
   * Called after the active state has changed.
   * 
   * @param selected the new active state
   */
  public void onActiveChanged(boolean selected)
  {
  }

  /**
   * {@inheritDoc}
   * <br>
   * Resets the activity when the widget gets hidden.
   *
   * @see Widget#setVisible
   */
  @Override
  public ToggleWidget setVisible(boolean visible)
  {
    // Reset activity if invisible.
    if ( !visible && active )
    {
      // Deactivated while the visible flag is still set, so the container is notified before the
      // widget hides.
      setActive(false);
    }

    return (ToggleWidget)super.setVisible(visible);
  }

  /**
   * {@inheritDoc}
   * <br>
   * Resets the activity when the widget gets disabled.
   *
   * @see Widget#setEnabled
   */
  @Override
  public ToggleWidget setEnabled(boolean enabled,
                                           boolean attached,
                                           boolean requireRelayout)
  {
    // Reset activity if disabled.
    if ( !enabled && active )
    {
      // Deactivated before the enabled state changes.
      setActive(false);
    }

    return (ToggleWidget)super.setEnabled(enabled,
                                                         attached,
                                                         requireRelayout);
  }

  /**
   * Disable default implementation
   */
  @Override
  public boolean isEnabled(int state)
  {
    // These stubs return false, reporting the request as not handled unless a subclass overrides
    // them.
    return false;
  }

  /**
   * Disable default implementation
   */
  @Override
  public boolean checkState(int state,
                             boolean checkOnly, boolean sendEvent)
  {
    return false;
  }

  @Override
  public boolean isLocked(int i)
  {
    return false;
  }

  @Override
  public boolean hasOptionPair(int objA, int objB)
  {
    return false;
  }

  @Override
  public boolean hasOptionTriple(int objA, int objB, int objC)
  {
    return false;
  }

  @Override
  public boolean applyOption(int n, int n1, int n2)
  {
    return false;
  }

  @Override
  public boolean resetOption(int n, int n1, int n2)
  {
    return false;
  }

  @Override
  public boolean checkWindow(int codeA, int codeB, int codeC, int codeD)
  {
    return false;
  }

  /**
   * Disable default implementation
   */
  protected boolean onMotion(int startDragging, int stopDragging)
  {
    return false;
  }

  /**
   * Disable default implementation
   */
  protected boolean canFocus()
  {
    return false;
  }

  /**
   * Disable default implementation
   */
  protected boolean onAction(Probe action)
  {
    return false;
  }

  @Override
  protected final boolean isActive()
  {
    // Final, so the focus logic always reads the flag set by setActive.
    return active;
  }

  /**
   * @return <code>false</code> by default
   */
  protected boolean checkReady()
  {
    return false;
  }

  /**
   * @return the result of {@link #checkReady()}
   */
  protected boolean isFocusable()
  {
      // checkReady is false by default, so a plain ToggleWidget is not focusable.
      return checkReady();
  }

  /**
   * @return <code>true</code> if activity changes are propagated to the
   * display, <code>false</code> by default
   */
  protected boolean isInGroup()
  {
    return false;
  }
}
