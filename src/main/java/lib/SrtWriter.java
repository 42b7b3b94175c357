/*
 * Writes one SubRip cue per call: number, time range, text and then a blank line, each ending in
 * CRLF.
 */
package lib;

import java.io.Writer;

public final class SrtWriter
implements EntryCallback
{
private final TextBuffer timeFormat;
SrtWriter(
TextBuffer buf
)
{
super();
this.timeFormat = buf;
}
@Override
public final void writeEntry(
int index,
long startTime,
long streamIndex,
String text,
Object entries
)
{
try {
Writer writer = (Writer) entries;
// Cue numbers are 1-based, so entry index 0 is written as 1.
writer.write(Conversions.toDecimalString(index + 1));
writer.write("\r\n");
// The shared buffer is cleared before each format so the end time is not appended after the start
// time; the value named streamIndex is the cue's end time.
this.timeFormat.setLength(0);
writer.write(Conversions.formatDuration(startTime, ":", ",", this.timeFormat).toString());
// " --> "
writer.write(32);
writer.write(45);
writer.write(45);
writer.write(62);
writer.write(32);
this.timeFormat.setLength(0);
writer.write(Conversions.formatDuration(streamIndex, ":", ",", this.timeFormat).toString());
writer.write("\r\n");
writer.write(text);
writer.write("\r\n");
writer.write("\r\n");
} catch(Throwable t) {
throw sneakyThrow(t);
}
}
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException sneakyThrow(
Throwable thrown
) throws T
{
throw (T) thrown;
}
}
