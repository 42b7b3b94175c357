/*
 * Prints compiled log messages to standard error when they start with '4', otherwise to standard
 * output; flush does nothing.
 */
package lib;

final class ConsoleLogSink implements LogSink
{
  private static final char errorPrefix = '4';

  @Override
  public final void write2(String compiledMsg) {
    // An empty message makes charAt throw StringIndexOutOfBoundsException.
    if (compiledMsg.charAt(0) == errorPrefix) {
      System.err.print(compiledMsg);
    } 
    else {
      System.out.print(compiledMsg);
    }
  }

  @Override
  public final void flush() {
  }
}
