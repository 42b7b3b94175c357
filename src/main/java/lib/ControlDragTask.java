package lib;

/**
 * Repeats the one-frame step of a stream's coder while its seek button stays pressed: the first
 * repeat follows app.ms_hold_seek milliseconds after the press, and so does each one after it.
 */
public final class ControlDragTask extends Thread
{
  private final MediaStream owner;

  private final SeekButton button;

  private final int step;

  public ControlDragTask(MediaStream owner, ImageButton button, int step)
  {
    super(ControlDragTask.class.getSimpleName());
    // Daemon, so a held button does not keep the JVM alive.
    setDaemon(true);
    this.owner = owner;
    this.button = (SeekButton) button;
    this.step = step;
  }

  @Override
  public void run()
  {
    int delay = SeekButton.getHoldSeekMs();

    try
    {
      // Stops once the button is released or the coder was released.
      for (Features coder; ; coder.step(this.step))
      {
        Thread.sleep(delay);

        if (this.button.seekOffset == 0 || (coder = this.owner.getCoder()) == null)
          return;
      }
    }

    catch (InterruptedException exception)
    {
    }
  }
}
