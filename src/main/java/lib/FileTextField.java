/*
 * A text field that holds a file and paints a "..." area at its right end. resetOption starts a
 * scan through the widget's anchor, passing the current file's folder and name, the title, the
 * mode and the filter, with this field as the listener. The result comes back through dispatch,
 * which stores the file and runs the field's press handling with the result token. The field then
 * shows only the parent folder name and the file name.
 */
package lib;

import java.io.File;

public final class FileTextField extends TextField implements Listener {
  private final int mode;
  public final String title;
  private final PatternFilter handler;
  public File file;
  /**
   * Width of the "..." area. measureWidth sets it and paintContent uses it, so measuring must
   * happen first.
   */
  private int textWidth2 = 0;

  public FileTextField(final int mode, final String title, final PatternFilter handler) {
    this.setName("TextFiler");
    this.mode = mode;
    this.title = title;
    this.handler = handler;
  }

  public FileTextField(final int mode, final String title) {
    this(mode, title, null);
  }

  private FileTextField setFile(final File file, final boolean dispatch, final int dispatchToken) {
    this.file = file.getAbsoluteFile();
    // The absolute path is set first, then replaced with only the parent folder and file name
    // joined by the platform separator, e.g. /data/docs/a.txt shows as docs/a.txt.
    this.setText(this.file.getPath());
    this.setText(PathUtils.join(File.separatorChar, ( new String[] {
      this.file.getParentFile().getName(),
      this.file.getName(),
    } )), true, true);
    
    // Only a file chosen through dispatch triggers press handling; selectFile sets the file
    // without it.
    if (dispatch) {
      super.onPress(dispatchToken, -1, -1);
    }

    return this;
  }

  public final FileTextField selectFile(final File file) {
    return this.setFile(file, false, 0);
  }

  @Override
  public final boolean resetOption(final int token,
  final int x, final int y) {
    WidgetUtils.getAnchor(this).scan(
      this.file == null? null : this.file.getParent(),
      this.file == null? null : this.file.getName(),
      this.title,
      this.mode,
      this.handler,
      this,
      null);
    return true;
  }

  @Override
  public final void paintContent(final Painter g) {
    super.paintContent(g);

    final int
      x = this.layoutBounds.width - this.textWidth2,
      oldColor = g.getColor(),
      borderColor = WidgetUtils.getRootCell(this).style.colorNormalBackground;
    // The area is filled with the root cell's background color so the text under it is hidden; the
    // old color is then restored for the dots.
    g.setColor(borderColor);
    g.fillRect(x, 0, this.textWidth2, this.layoutBounds.height);
    g.setColor(oldColor);
    g.drawText("...", x, 0F);
  }

  @Override
  public final int measureWidth(
      final Renderer g,
      final int groupID,
      final int index,
      final int pointIndex,
      final int levelPoint0To100) {
    // Two pixels of gap on each side of the dots; the total width adds four more pixels.
    this.textWidth2 = 2 + 2 + g.measureText("...");
    return super.measureWidth(g, groupID, index, pointIndex, levelPoint0To100) + 4 + this.textWidth2;
  }

  @Override
  public final void dispatch(
      final int resultToken,
      final Object resultObject,
      final Object context) {
    final File file = (File) resultObject;

    // A null result leaves the current file unchanged.
    if (file != null) {
      this.setFile(file, true, resultToken);
    }
  }
}
