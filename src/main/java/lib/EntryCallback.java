package lib;

/**
 * Receives one transcribed segment: its index, start and end time, text and the sink's context.
 */
public interface EntryCallback {
	public void writeEntry(int index, long start, long end, String text, Object context);
}
