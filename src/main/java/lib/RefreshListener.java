/*
 * Dispatch closes the job panel with the confirmed flag when built with a panel. When built with a
 * timeline host, the panel is null and dispatch asks the host to lay out again.
 */
package lib;

final class RefreshListener implements Listener
{
	private JobQueue owner;
	private final MenuDialog panel;
	private TimelinePanel host;

	RefreshListener(JobQueue owner, MenuDialog panel)
	{
		this.owner = owner;
		this.panel = panel;
	}

	RefreshListener(TimelinePanel host) {
		this.panel = null;
		this.host = host;
	}

	@Override
	public void dispatch(int result, Object confirms, Object tag)
	{
		if (panel == null) {
			Widget widget = (Widget)confirms;
			Object payload = tag;
			this.host.requestLayout(true);
			return;
		}
		Action item = (Action) confirms;
		Object payload = tag;
		panel.close(true);
	}
}
