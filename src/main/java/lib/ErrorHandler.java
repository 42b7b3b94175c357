package lib;

/**
 * Receives failures that a background task cannot report itself.
 */
public interface ErrorHandler {
	public void handle(Exception e);
}
