/*
 * Receives fully formatted log messages and flushes any buffered output.
 */
package lib;

public interface LogSink
{
  void write2(String compiledMsg);
  void flush();
}
