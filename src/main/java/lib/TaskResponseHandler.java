/*
 * Reacts to a change in the transcription mode list. Choosing the custom mode disables the
 * language list and opens a dialog of editable parameters seeded from settings. The dialog's
 * cancel and confirm buttons are handled by DownloadConfirmHandler and ModelLoadHandler. Any other
 * mode re-enables the language list, clears the custom parameters and stores the mode.
 */
package lib;

final class TaskResponseHandler
implements Listener
{
final TranscribeTask task;
private final String labelOn;
private final String labelOff;
private final LocalizedResources strings;
/**
 * Mode that is reselected when the custom dialog is cancelled.
 */
private final int defaultMode;
TaskResponseHandler(
TranscribeTask task2,
String str7,
String str8,
LocalizedResources strings9,
int type
)
{
super();
this.task = task2;
this.labelOn = str7;
this.labelOff = str8;
this.strings = strings9;
this.defaultMode = type;
}
@Override
public final void dispatch(
int type,
Object meta,
Object listener
)
{
ObjectListOption list = (ObjectListOption) meta;
TextSelect languageSelect = (TextSelect) listener;
// 11621 is the custom mode that opens a dialog with the detailed parameters
if(((Integer) list.getSelected()).intValue() == 11621) {
languageSelect.setEnabled(false, false, true);
MenuDialog menu = new MenuDialog();
FocusContainer container = new FocusContainer();
GridLayout grid = new GridLayout();
container.layout = grid;
JsonObject saved = (JsonObject) UserSettings.get(
null,
"app",
Conversions.toHex(10017),
Conversions.toHex((Integer) list.getSelected())
);
// Saved custom parameters for mode 11621 are loaded first, and then their language entry is
// overwritten with the language list's current text, so the dialog shows the page's current
// choice.
ArrayMap params = new ArrayMap();
if(saved != null) {
params.merge(saved.store);
}
params.patch("language", languageSelect.getText());
WhisperTranscriber.serializeParams(container, params, this.labelOn, this.labelOff);
Separator sep1 = new Separator(1);
grid.addChild(0, sep1);
container.add(sep1, -1);
container.add(grid.setChild(1, grid.getRowCount() - 1, new Separator(1)), -1);
Action cancelButton = new TextButton().setText(this.strings.getString(1204, null), true, true).createItem(new DownloadConfirmHandler(
this,
list,
this.defaultMode
), menu);
grid.addChild(0, cancelButton);
container.add(cancelButton, -1);
container.add(grid.setChild(1, grid.getRowCount() - 1, new TextButton().setText(this.strings.getString(1203, null), true, true).createItem(new ModelLoadHandler(
this,
list,
container
), menu)), -1);
menu.add(container, -1);
menu.showDialog(list);
return;
}
languageSelect.setEnabled(true, true, false);
Integer selected = (Integer) list.getSelected();
// Non-custom modes carry an empty parameter map, so earlier custom values are not submitted with
// them. The custom branch never writes the mode setting; only ModelLoadHandler stores its per-mode
// parameters.
list.extras = new ArrayMap(8);
Object mode = list.getSelected();
UserSettings.store(mode, "app", Conversions.toHex(10017), Conversions.toHex(11608));
}
}
