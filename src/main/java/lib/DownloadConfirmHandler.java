/*
 * Cancel action of the custom-parameters dialog: closes the dialog and reselects a fixed mode in
 * the mode list.
 */
package lib;

final class DownloadConfirmHandler
implements Listener
{
private TaskResponseHandler owner;
private final ObjectListOption picker;
/**
 * TranscribeTask supplies the mode read from settings when the page was built.
 */
private final int flag;
DownloadConfirmHandler(
TaskResponseHandler owner2,
ObjectListOption picker2,
int type
)
{
super();
this.owner = owner2;
this.picker = picker2;
this.flag = type;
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
menu.close(false);
// restore the previously selected mode
this.picker.select(this.flag);
}
}
