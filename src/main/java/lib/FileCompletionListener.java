/*
 * Passes the File of an event whose sender equals the expected name to the callback's anchor with
 * query code 3, throwing the code back when the result is negative; other names are ignored.
 */
package lib;

import java.io.File;

final class FileCompletionListener implements Listener {
	private final String expectedName;
	private final Widget callback;

	FileCompletionListener(final String targetName, Action hHandler) {
		expectedName = targetName; callback = hHandler;
	}

	@Override public final void dispatch(int eventId, final Object evtSender, final Object aParam) {
		final String testName = (String)evtSender;
		final File fResult = (File)aParam;
		if (expectedName.equals(testName)) {
			int iStatus;
			if ((iStatus = WidgetUtils.getAnchor(callback).query(3, fResult)) < 0) {
				throw new UnsupportedOperationException(Integer.toString(iStatus));
			}
		}
	}
}
