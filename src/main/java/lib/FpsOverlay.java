/*
 * Paints a frame rate over the container's content by counting paints; the count and its start
 * time restart after every 90 frames.
 */
package lib;

public class FpsOverlay extends ContainerNode
{
  private long lastSampleTime;
  private final int sampleWindow;
  private int frameCounter;

  public FpsOverlay()
  {
    this.lastSampleTime = 0L;
    this.sampleWindow = 90;
    // Starting at the window size makes the first paint reset the count and take the start time.
    this.frameCounter = this.sampleWindow;
  }

  @Override
  public void paintContent(Painter painter)
  {
    super.paintContent(painter);

    ++this.frameCounter;

    if (this.frameCounter > this.sampleWindow)
    {
      this.frameCounter = 0;
      this.lastSampleTime = System.currentTimeMillis();
    }

    long elapsed = System.currentTimeMillis() - this.lastSampleTime;
    // Rate = frames / seconds, with a floor of one second: 45 frames after 1.5 s shows 30, and 20
    // frames after 0.4 s shows 20.
    double divisor = Math.max(1.0d, (double) elapsed / 1000.0d);
    int fps = (int) ((double) this.frameCounter / divisor);
    String text = String.valueOf(fps);

    painter.setFont(this.style.getFont());

    // Dark shadow first, then the white text on top
    painter.setColor(0xff000000);
    painter.drawText(text, 1.0f, 1.0f);

    painter.setColor(-1);
    painter.drawText(text, 0.0f, 0.0f);
  }
}
