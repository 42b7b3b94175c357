/*
 * Builds the transcription settings page and turns its inputs into a submitted TranscribeJob.
 * attach lays out a two-column grid with one label and one control per row, restoring the model
 * path, language and mode from settings group 10017. attachWithParent later reads the controls
 * back by fixed row index, so the row order in attach must stay as it is: model file 0, button 1,
 * language 2, mode 3, toggles 4 and 5, numeric fields 6 to 8. validateModel is shared with
 * ModelFileHandler and TranscribeJob.
 */
package lib;

import java.io.File;
import java.io.FileInputStream;

public final class TranscribeTask
extends GraphBuilder
{
public TranscribeTask(
)
{
super();
}
/**
 * Checks the first four bytes of a model file and, when group is above 0, stores its absolute path
 * under that group and key; any failure, including an unreadable file, is rethrown unchecked.
 */
static void validateModel(
File file,
int group,
int key,
LocalizedResources strings
){
try(FileInputStream fis = new FileInputStream(file)) {
byte[] head = new byte[4];
// A file shorter than four bytes leaves zero bytes in head, so it fails the check below.
fis.read(head);
// a model file has to start with the GGML magic
if(head[0] != 'l' || head[1] != 'm' || head[2] != 'g' || head[3] != 'g') {
throw new IllegalArgumentException(strings.getString(11623, null));
}
if(group > 0) {
UserSettings.store(file.getAbsoluteFile(), "app", Conversions.toHex(group), Conversions.toHex(key));
}
} catch(Throwable t) {
throw sneakyThrow(t);
}
}
@Override
final int getType(
)
{
return 10017;
}
@Override
final void attach(
Cell dst,
MessageController context,
MediaStream stream
)
{
LocalizedResources strings1 = context.strings;
// Without the native library the page shows only a message and no controls.
if(!WhisperTranscriber.loadNativeLib(CodecSupport.getPackageId())) {
dst.add(new PlainTextBoxButton().setText(strings1.getString(11626, null), true, true), -1);
return;
}
GridLayout grid = new GridLayout();
dst.layout = grid;
TextLabel text1 = new TextLabel();
text1.setText(strings1.getString(11601, null), true, true);
grid.addChild(0, text1);
dst.add(text1, -1);
// Row 0: the model file field accepts .bin files; getChild fetches it back so the handler can be
// attached.
dst.add(grid.setChild(1, grid.getRowCount() - 1, new FileTextField(0, strings1.getString(11601, null), new PatternFilter(3, false, ".bin"))), -1);
FileTextField text2 = (FileTextField) grid.getChild(1, grid.getRowCount() - 1);
text2.createItem(new ModelFileHandler(
this
), strings1);
// A stored model path is restored only if that file can still be read.
String path1 = (String) UserSettings.get(null, "app", Conversions.toHex(10017), Conversions.toHex(11601));
if(!CharScanner.isNullOrEmpty(path1)) {
File file1 = new File(path1);
if(file1.canRead()) {
text2.selectFile(file1);
}
}
TextLabel text3 = new TextLabel();
text3.setText(strings1.getString(11610, null), true, true);
grid.addChild(0, text3);
dst.add(text3, -1);
dst.add(grid.setChild(1, grid.getRowCount() - 1, new TextButton().createItem(context, Integer.valueOf(11611)).setText(strings1.getString(11611, null), true, true).setTooltip(strings1.getString(11612, null))), -1);
((TextButton) grid.getChild(1, grid.getRowCount() - 1)).style.colorNormal = -3931597;
TextLabel text4 = new TextLabel();
text4.setText(strings1.getString(11604, null), true, true);
grid.addChild(0, text4);
dst.add(text4, -1);
dst.add(grid.setChild(1, grid.getRowCount() - 1, new StringListOption()), -1);
StringListOption languages = (StringListOption) grid.getChild(1, grid.getRowCount() - 1);
String key3 = strings1.getString(11625, null);
String val3 = "auto";
TranscribeTask that1 = this;
Graph map1 = new ArrayMap();
File file2 = new File(JsonConfigLoader.getConfigDirectory(), PathUtils.toNativeSeparators("data/whisper/language.json"));
Json.parseFile(file2, map1, false);
// swap keys and values of the language table
Graph map2 = new ArrayMap(map1.size());
int index = map1.size();
while(--index >= 0) {
map2.patch(String.valueOf(map1.valueAt(index)), (String) map1.elementAt(index));
}
languages.addOption(val3, key3);
int count = map2.size();
for(int i = 0;i < count;++i) {
// Each option's label joins both halves of a swapped pair with a comma.
languages.addOption((String) map2.elementAt(i), (String) map2.valueAt(i) + ", " + (String) map2.elementAt(i));
}
// auto is selected first; then the stored language is selected, and that setting also defaults to
// auto when nothing is stored.
languages.selectItem(val3);
languages.selectItem((String) UserSettings.get(val3, "app", Conversions.toHex(10017), Conversions.toHex(11604)));
// Language changes are saved under key 11604 by ModelPickHandler.
languages.createItem(new ModelPickHandler(that1), Integer.valueOf(11604));
TextLabel lbl5 = new TextLabel();
lbl5.setText(strings1.getString(11608, null), true, true);
grid.addChild(0, lbl5);
dst.add(lbl5, -1);
ObjectListOption lst1 = new ObjectListOption();
// When no mode is stored, 0 (greedy) is used.
int savedMode = (Integer) UserSettings.get(Integer.valueOf(0), "app", Conversions.toHex(10017), Conversions.toHex(11608));
String labelOn = strings1.getString(1201, null);
String labelOff = strings1.getString(1202, null);
// Mode values are 0 for greedy, 1 for beam search and 11621 for the custom dialog that
// TaskResponseHandler opens.
lst1.addOption("greedy", null, true, Integer.valueOf(0)).addOption("beam search", null, true, Integer.valueOf(1)).addOption(strings1.getString(11621, null), null, true, Integer.valueOf(11621));
dst.add(grid.setChild(1, grid.getRowCount() - 1, lst1), -1);
// The handler receives row rowCount - 2, the language list in the row above, so that it can enable
// or disable it. savedMode is selected now and is also kept as the fallback when the dialog is
// cancelled.
lst1.createItem(new TaskResponseHandler(
this,
labelOn,
labelOff,
strings1,
savedMode),
(TextSelect) grid.getChild(1, grid.getRowCount() - 2)
).select(savedMode);
TextLabel text5 = new TextLabel();
text5.setText(strings1.getString(11613, null), true, true);
grid.addChild(0, text5);
dst.add(text5, -1);
// Rows 4 and 5 are toggles, on and off by default; attachWithParent sends them as the job's
// translate and speech-filter flags.
dst.add(grid.setChild(1, grid.getRowCount() - 1, new ToggleLabel(labelOn, labelOff)
								.withChecked(true)
								.setTooltip(strings1.getString(11614, null))), -1);
TextLabel text6 = new TextLabel();
text6.setText(strings1.getString(11615, null), true, true);
grid.addChild(0, text6);
dst.add(text6, -1);
dst.add(grid.setChild(1, grid.getRowCount() - 1, new ToggleLabel(labelOn, labelOff)
								.withChecked(false)
								.setTooltip(strings1.getString(11616, null))), -1);
TextLabel text7 = new TextLabel();
text7.setText(strings1.getString(11605, null), true, true);
grid.addChild(0, text7);
dst.add(text7, -1);
// Rows 6 to 8 are numeric fields with defaults 100, 50 and 50, sent as the job's trim steps, floor
// percent and threshold percent.
dst.add(grid.setChild(1, grid.getRowCount() - 1, new TextField((byte) 1, (byte) 1)), -1);
((TextLabel) grid.getChild(1, grid.getRowCount() - 1)).setText("100", true, true);
TextLabel text8 = new TextLabel();
text8.setText(strings1.getString(11606, null), true, true);
grid.addChild(0, text8);
dst.add(text8, -1);
dst.add(grid.setChild(1, grid.getRowCount() - 1, new TextField((byte) 1, (byte) 1)), -1);
((TextLabel) grid.getChild(1, grid.getRowCount() - 1)).setText("50", true, true);
TextLabel text9 = new TextLabel();
text9.setText(strings1.getString(11607, null), true, true);
grid.addChild(0, text9);
dst.add(text9, -1);
dst.add(grid.setChild(1, grid.getRowCount() - 1, new TextField((byte) 1, (byte) 1)), -1);
((TextLabel) grid.getChild(1, grid.getRowCount() - 1)).setText("50", true, true);
}
/**
 * Validates the chosen model without storing it, then submits a TranscribeJob for the page's
 * stream.
 */
@Override
final void attachWithParent(
Cell dlg,
MessageController context,
MediaStream stream,
Action event
)
{
GridLayout grid = (GridLayout) dlg.layout;
// A missing model file is reported with a localized message before any job is created.
if(((FileTextField) grid.getChild(1, 0)).file == null) {
throw new IllegalArgumentException(context.strings.getString(11622, null));
}
validateModel(((FileTextField) grid.getChild(1, 0)).file, 0, 0, context.strings);
MediaStream ms1 = stream;
// The job title is the localized task name followed by the input file name.
String s1 = context.strings.getString(10017, null)
+ " "
+ stream.getFile().getName();
File file11 = ms1.getFile();
// Keeps the input's base name with .srt in the input's directory, e.g. clip.mp4 becomes clip.srt.
// (getOutputFile would name the page's file field, which holds the model.)
File file12 = new File(
file11.getParentFile(),
PathUtils.getBaseName(file11.getName()) + ".srt"
);
// Argument order must match src[0] to src[11] in TranscribeJob.writeTo. extras carries the custom
// parameters, or the empty map that is set when another mode was chosen.
context.screen.getTopPage().getAudioPanel()
.controlPanel
.submit(
TranscribeJob.class,
s1,
file11.getAbsolutePath(),
Integer.valueOf(ms1.streamIndex),
((FileTextField) grid.getChild(1, 0)).file.getAbsolutePath(),
((TextSelect) grid.getChild(1, 2)).getText(),
Integer.valueOf(((Integer) ((ObjectListOption) grid.getChild(1, 3)).getSelected()).intValue()),
Boolean.valueOf(((Flagged) grid.getChild(1, 4)).isChecked()),
Boolean.valueOf(((Flagged) grid.getChild(1, 5)).isChecked()),
((TextField) grid.getChild(1, 6)).parseValue(Integer.valueOf(100)),
((TextField) grid.getChild(1, 7)).parseValue(Integer.valueOf(50)),
((TextField) grid.getChild(1, 8)).parseValue(Integer.valueOf(50)),
file12.getAbsolutePath(),
((ObjectListOption) grid.getChild(1, 3)).extras
);
}
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException sneakyThrow(
Throwable thrown
) throws T
{
throw (T) thrown;
}
}
