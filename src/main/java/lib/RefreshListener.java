package lib;

final class RefreshListener implements Listener
{
	private JobQueue owner;
	private final MenuDialog panel;

	RefreshListener(JobQueue owner, MenuDialog panel)
	{
		this.owner = owner;
		this.panel = panel;
	}

	@Override
	public void dispatch(int result, Object confirms, Object tag)
	{
		Action item = (Action) confirms;
		Object payload = tag;
		// Closing is the only effect, and the panel is not rebuilt here.
		panel.close(true);
	}
}
