/*
 * Background job that turns one audio stream into an SRT file. writeTo records the job's arguments
 * and serializes them, and readFrom restores them in the same order after loading the native
 * library. execute validates the model, then streams cues through SrtWriter into a UTF-8 file that
 * starts with a byte-order mark. Progress is shared state: call maps preparation to 0–10 and
 * on_progress maps transcription to 10–100.
 */
package lib;

import com.sun.jna.Pointer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class TranscribeJob
extends Job2
implements ResultCaller, ProgressCallback
{
/**
 * Current progress in percent, returned by getType.
 */
private int progress = 0;
private String inputPath;
private int streamIndex;
private String modelPath;
private String language;
private int strategy;
private boolean translate;
private boolean speechFilter;
private int trimSteps;
private int trimFloorPercent;
private int trimThresholdPercent;
private String outputPath;
private Graph extraParams;
public TranscribeJob(
)
{
super();
}
@Override
public void on_progress(
Pointer pgs,
Pointer ctx,
int percent,
Pointer userData
)
{
// transcription covers the range from 10 to 100 percent
this.progress = 10 + percent * 90 / 100;
}
@Override
public final int getType(
)
{
return this.progress;
}
@Override
public final String getSummary(
)
{
return this.outputPath;
}
@Override
public final void writeTo(
DataWriter inlet,
Object... src
)
{
// Argument positions must match the order TranscribeTask.attachWithParent passes to submit, and
// the write order below must match the read order in readFrom.
this.inputPath = (String) src[0];
this.streamIndex = ((Integer) (src[1]));
this.modelPath = (String) src[2];
this.language = (String) src[3];
this.strategy = ((Integer) (src[4]));
this.translate = ((Boolean) (src[5])).booleanValue();
this.speechFilter = ((Boolean) (src[6])).booleanValue();
this.trimSteps = ((Integer) (src[7]));
this.trimFloorPercent = ((Integer) (src[8]));
this.trimThresholdPercent = ((Integer) (src[9]));
this.outputPath = (String) src[10];
this.extraParams = (Graph) src[11];
inlet.writeString(this.inputPath)
.writeInt(this.streamIndex)
.writeString(this.modelPath)
.writeString(this.language)
.writeInt(this.strategy)
.writeBoolean(this.translate)
.writeBoolean(this.speechFilter)
.writeInt(this.trimSteps)
.writeInt(this.trimFloorPercent)
.writeInt(this.trimThresholdPercent)
.writeString(this.outputPath)
.writeBiMap(this.extraParams);
}
@Override
public final void readFrom(
DataReader outlet
)
{
WhisperTranscriber.loadNativeLib(CodecSupport.getPackageId());
this.inputPath = outlet.readString(0);
this.streamIndex = outlet.readInt();
this.modelPath = outlet.readString(0);
this.language = outlet.readString(0);
this.strategy = outlet.readInt();
this.translate = outlet.readBoolean();
this.speechFilter = outlet.readBoolean();
this.trimSteps = outlet.readInt();
this.trimFloorPercent = outlet.readInt();
this.trimThresholdPercent = outlet.readInt();
this.outputPath = outlet.readString(0);
this.extraParams = outlet.readBiMap(new ArrayMap(), 0, 0);
}
@Override
public final boolean execute(
LocalizedResources out
)
{
try {
File out2 = new File(this.outputPath);
// Lets native transcription stop once this job's alive flag is cleared.
AbortCallback abort = new AbortCallback(this);
// Group 0 means the model is only checked and not stored; a bad header fails before the output
// file is opened.
TranscribeTask.validateModel(new File(this.modelPath), 0, 0, out);
// A 64-character buffer that SrtWriter reuses for every timestamp.
TextBuffer buf10 = new TextBuffer(64);
try(SilenceTrimmingTranscriber transcriber = new SilenceTrimmingTranscriber(
this,
abort,
this.extraParams,
this.trimSteps,
this.trimFloorPercent,
this.trimThresholdPercent
)) {
try(FileOutputStream fos = new FileOutputStream(out2)) {
// The BOM goes straight to the stream before the buffered writer wraps it, so it precedes all cue
// text.
PathUtils.writeBom("UTF-8", fos);
try(Writer writer = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"), 1024)) {
int result = transcriber.transcribe(this.inputPath, this.streamIndex, this.modelPath, this.strategy, this.translate, this.language, new SrtWriter(buf10), writer, this.speechFilter);
// A negative native result becomes an exception whose message is the code. sneakyThrow rethrows
// it, and any checked IOException, without wrapping.
if(result < 0) {
throw new UnsupportedOperationException(String.valueOf(result));
}
}
}
}
return true;
} catch(Throwable t) {
throw sneakyThrow(t);
}
}
@Override
public final Object call(
int type,
Object meta,
Object inlet
)
{
long current = ((Long) meta).longValue();
long total = ((Long) inlet).longValue();
// preparation covers the first 10 percent
this.progress = LibUtils.percentOfLong(current, total) * 10 / 100;
return Boolean.valueOf(this.alive);
}
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException sneakyThrow(
Throwable thrown
) throws T
{
throw (T) thrown;
}
}
