package lib;

/**
 * Restores the scale mode of a ContainerNode after a delay.
 */
final class DelayedRestore extends Thread {
	private ContainerNode owner;
	private final int restoreValue;

	DelayedRestore(final ContainerNode aTarget, final String tName, int aFlag) {
		super(tName);
		owner = aTarget;
		restoreValue = aFlag;
	}

	@Override public final void run() {
		try {
			// An interrupted sleep still restores the value, only earlier.
			Thread.sleep(2000L);
		} catch (InterruptedException curErr) {
		}

		((ImageViewer) owner).scaleMode = restoreValue;
	}
};
