/*
 * Tells the native abort query to stop once the transcription job's alive flag is cleared, and to
 * continue while it is set.
 */
package lib;

import com.sun.jna.Pointer;

public final class AbortCallback
implements AbortCallback2
{
private TranscribeJob job;
AbortCallback(
TranscribeJob job2
)
{
super();
this.job = job2;
}
@Override
public final WhisperBool answer_abort(
Pointer pgs
)
{
if(((Job2) this.job).alive) {
return WhisperBool.FALSE;
}
return WhisperBool.TRUE;
}
}
