/*
 * Sets the target button's normal color to a fixed value, waits 500 ms, then resets it to 0,
 * ignoring any exception.
 */
package lib;

final class BlinkThread extends Thread
{
	private final ImageButton target;
	private final int color;

	BlinkThread(ImageButton target)
	{
		super();
		this.target = target;
		this.color = 0xFF0000FF;
	}

	@Override
	public void run()
	{
		try
		{
			target.style.setNormalColors(1193046, color);
			Thread.sleep(500L);
			target.style.setNormalColors(1193046, 0);
		} catch (Exception ignored)
		{
		}
	}
}
