/*
 * Shutdown hook body that closes the loggers through FileLogger.closeAll.
 */
package lib;

final class ShutdownThread
	extends Thread
{

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void run() {
		FileLogger.closeAll();
	}

}
