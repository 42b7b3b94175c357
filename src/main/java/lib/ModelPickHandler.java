/*
 * Persists the chosen list text under the key it was registered with; TranscribeTask registers it
 * on the language list with key 11604.
 */
package lib;

final class ModelPickHandler
implements Listener
{
private TranscribeTask task;
ModelPickHandler(
TranscribeTask task2
)
{
super();
this.task = task2;
}
@Override
public final void dispatch(
int type,
Object meta,
Object listener
)
{
TextSelect field = (TextSelect) meta;
Integer key = (Integer) listener;
UserSettings.store(field.getText(), "app", Conversions.toHex(10017), Conversions.toHex(key));
}
}
