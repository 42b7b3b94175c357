package lib;

/**
 * Job type 7 of the saved job list. Nothing in the program submits one, so a saved FileJob holds
 * no parameters of its own and is done as soon as it runs.
 */
public class FileJob extends Job2 {

	public FileJob() {
	}

	@Override
	protected int getType() {
		return 7;
	}

	@Override
	protected String getSummary() {
		return title;
	}

	@Override
	protected void writeTo(DataWriter out, Object... parameters) {
	}

	@Override
	protected void readFrom(DataReader inp) {
	}

	@Override
	protected boolean execute(LocalizedResources texts) {
		return true;
	}
}
