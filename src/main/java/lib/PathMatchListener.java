/*
 * PathMatchListener submits the export settings through the checker's MediaCache, but only when
 * the chosen item equals the stored string, which DiskSpaceChecker sets to its yes label.
 */
package lib;

final class PathMatchListener
	implements Listener
{
	private DiskSpaceChecker owner;
	private final String path;

	PathMatchListener(DiskSpaceChecker checker, String path)
	{
		this.owner = checker;
		this.path = path;
	}

	public final void dispatch(int index, Object node, Object context)
	{
		String value = (String)node;
		EncoderSettings props = (EncoderSettings)context;

		if(this.path.equals(value))
		{
			this.owner.owner.reportFile(props);
		}
	}
}
