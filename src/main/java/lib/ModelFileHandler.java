/*
 * Runs when a model file is chosen: checks the file's header and, if it is valid, remembers its
 * path under the model-file setting.
 */
package lib;

final class ModelFileHandler
implements Listener
{
private TranscribeTask task;
private final int settingKey;
ModelFileHandler(
TranscribeTask task2
)
{
super();
this.task = task2;
this.settingKey = 11601;
}
@Override
public final void dispatch(
int type,
Object meta,
Object listener
)
{
FileTextField field = (FileTextField) meta;
LocalizedResources strings = (LocalizedResources) listener;
TranscribeTask.validateModel(
field.file,
10017,
this.settingKey,
strings
);
}
}
