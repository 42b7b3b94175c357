/*
 * Confirm action of the custom-parameters dialog: reads the edited parameters from the dialog into
 * the mode list and persists them under the selected mode.
 */
package lib;

final class ModelLoadHandler
implements Listener
{
private TaskResponseHandler owner;
private final ObjectListOption picker;
private final FocusContainer dialog;
ModelLoadHandler(
TaskResponseHandler owner2,
ObjectListOption picker2,
FocusContainer dlg1
)
{
super();
this.owner = owner2;
this.picker = picker2;
this.dialog = dlg1;
}
@Override
public final void dispatch(
int type,
Object meta,
Object listener
)
{
TextButton button = (TextButton) meta;
MenuDialog menu = (MenuDialog) listener;
// Extras are set before storing, so the settings store receives the freshly read parameters and
// the job later submits the same extras; the key here is the custom mode, 11621.
this.picker.extras = WhisperTranscriber.deserializeParams(this.dialog);
Object extras = this.picker.extras;
UserSettings.store(extras, "app", Conversions.toHex(10017), Conversions.toHex((Integer) this.picker.getSelected()));
menu.close(false);
}
}
