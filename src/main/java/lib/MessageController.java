/*
 * Routes user-interface commands to the timeline, the project and effect dialogs, choosing the
 * work by the sign and range of an integer code. Codes of -49 and below come from the buttons of
 * an effect editor dialog, -17 stops and closes the status-panel view group, and codes 0 to 199
 * open, save, scan or import files. Codes above 10000000 build that effect editor dialog, and
 * 10000000 and a few fixed codes handle menus, links, settings and reloads. The effect dialog has
 * to be built first, because the negative handlers find their effect and its OK and Cancel buttons
 * by walking up from the pressed button to a MenuDialog. Most branches act on the clip selected in
 * the top page's timeline.
 */
package lib;

import java.io.File;

/**
 * Receives every command through dispatch. It builds and owns the Project, AutoResumeController
 * and MainScreen that it passes itself to.
 */
public final class MessageController implements Listener {

  public final MainScreen screen;
  public final AutoResumeController autoResumeController;
  public final LocalizedResources resources;

  public final Project project;

  /** The same objects under the names other files use: resources, screen, project, autoResumeController. */
  public final LocalizedResources strings, parent;
  public final MainScreen commands, host, app, root, session;
  public final Project fileLoader, frame;
  public final AutoResumeController actions;
  /** The look of the timeline: settings.editor.color tints the editor button of the track being edited. */
  public final Settings settings = new Settings();

  public static final class Settings {
    public final Editor editor = new Editor();

    public static final class Editor {
      public int color = 0xff3399ff;
    }
  }

  public MessageController(LocalizedResources resources) {
    this.resources = resources;
    strings = parent = resources;
    // Project and AutoResumeController are built before screen is assigned, so their constructors
    // see screen as null if they read it through this.
    project = new Project(this);
    fileLoader = frame = project;
    autoResumeController = new AutoResumeController(this);
    actions = autoResumeController;
    screen = new MainScreen(resources, this);
    commands = host = app = root = session = screen;
  }

  /**
   * The second child of the clip holder's event handler must be a FileToggleButton. When it is
   * toggled the command is refused with an exception that carries a localized message; otherwise
   * false is returned, and callers ignore that value.
   */
  private boolean rejectIfLocked(Environment clip) {
    if (((FileToggleButton) clip.holder.eventHandler.children().get(1)).toggled) {
      throw new UnsupportedOperationException(resources.getString(1000004, null));
    }
    return false;
  }

  @Override
  public final void dispatch(int index, Object targetObject, Object command) {
    // A target that is not an Action, or a command that is not an Integer, fails here with
    // ClassCastException. A null command fails at the first unboxing.
    Action event = (Action) targetObject;
    Integer code = (Integer) command;
    if (code.intValue() < 0) {
      // Negative codes from -48 to -1 fall through to the switch below, where only -17 is
      // accepted.
      if (code.intValue() <= -49) {
        // commands sent by the buttons of an effect dialog
        int action = code.intValue();
        Environment clip = (Environment) screen.getTopPage().getWorkspace().getTimeline().getSelection().content;
        // Cancel (-51) skips the lock check, so the dialog of a locked clip can still be
        // dismissed.
        if (action != -51) {
          rejectIfLocked(clip);
        }
        // Climbs from the pressed button one ancestor at a time until a MenuDialog is reached,
        // skipping every non-dialog ancestor.
        for (Cell parent = WidgetUtils.getAncestor(event, 1);; parent = WidgetUtils.getAncestor(parent, 1)) {
          if (!(parent instanceof MenuDialog)) {
            continue;
          }
          MenuDialog menu = (MenuDialog) parent;
          GridLayout region = null;
          // The button grid is the dialog's own layout when that is a GridLayout. Otherwise it is
          // the first GridLayout found among the Cell children, scanning from the last child.
          if (menu.layout instanceof GridLayout) {
            region = (GridLayout) menu.layout;
          } else {
            for (int i2 = menu.childCount(); --i2 >= 0;) {
              if (!(menu.childAt(i2) instanceof Cell)) {
                continue;
              }
              Cell vertex = (Cell) menu.childAt(i2);
              if (vertex.layout instanceof GridLayout) {
                region = (GridLayout) vertex.layout;
                break;
              }
            }
          }
          // row of the button that carries the -54 command
          int i = region.getRowCount();
          // Scans rows from the bottom, so the OK button (data -54) is found on the last button
          // row, where it was placed when the dialog was built.
          while (--i >= 0) {
            Object obj = ((Action) region.getChild(0, i)).data;
            if (null != obj && obj instanceof Number && -54 == ((Number) obj).intValue()) {
              break;
            }
          }
          TextButton button = (TextButton) region.getChild(0, i);
          // The column-1 partner of OK is the Cancel button, whose tag holds the effect being
          // edited.
          Effect plugin2 = (Effect) ((Action) region.getChild(1, i)).tag;
          // OK's tag is the ancestor the dialog was opened from. It is a MenuDialog only when the
          // effect came from the add-effect menu, which means it is new and must still be added to
          // the clip.
          boolean needApply = button.tag instanceof MenuDialog;
          // Any command except Cancel closes the originating menu with false before the action
          // runs.
          if (action != -51 && needApply) {
            ((MenuDialog) button.tag).close(false);
          }
          try {
            switch (action) {
              case -55: {
                int idx;
                // Moves the effect one place earlier, e.g. index 2 swaps with 1. At index 0, or
                // when the effect is absent (-1), the order is unchanged.
                if ((idx = clip.effects.indexOf(plugin2)) > 0) {
                  clip.effects.swap(idx, idx - 1);
                }
                screen.getTopPage().getWorkspace().getEffectTrack().update(clip);
                break;
              }

              case -54: {
                // Finds the Separator row from the bottom. The two rows after it hold TimeFields
                // for the start time and duration, both read in milliseconds.
                GridLayout grid = (GridLayout) menu.layout;
                int pos = grid.getRowCount();
                while (--pos >= 0) {
                  if (grid.getChild(0, pos) instanceof Separator) {
                    plugin2.startTime = ((TimeField) grid.getChild(1, pos + 1)).getMillis();
                    plugin2.duration = ((TimeField) grid.getChild(1, pos + 2)).getMillis();
                    // Each row holds two children, so row pos begins at child index pos*2. With
                    // the separator on row 3 and 12 children, index 6 is removed 6 times as later
                    // children shift down, clearing the separator and everything after it. A
                    // failed removal is logged at level 6 and the loop goes on.
                    int idx = pos << 1;
                    int i3 = menu.childCount() - idx;
                    while (--i3 >= 0) {
                      try {
                        menu.removeAt(idx);
                      } catch (Exception e) {
                        BaseLogger.log((byte) 6, e);
                      }
                    }
                    break;
                  }
                }
                plugin2.syncControls(menu, clip, this, false);
                if (null != plugin2.host) {
                  // Any existing host of the effect is closed and cleared before setup is called
                  // again.
                  plugin2.host.close();
                  plugin2.host = null;
                }
                plugin2.setup(this);
                Project.markDirty();
                if (needApply) {
                  clip.addEffect(plugin2, this);
                  // A newly added effect is reported to onEvent, the clip and the player as -52
                  // instead of -54, so they can tell an addition from an edit.
                  action = -52;
                  screen.getTopPage().getWorkspace().getEffectTrack().update(clip);
                  break;
                }
                EffectList track = screen.getTopPage().getWorkspace().getEffectTrack();
                int index1 = track.childCount();
                // For an existing effect, each EffectList entry tagged with it gets its text
                // rebuilt from toText.
                while (--index1 >= 0) {
                  Action event2 = (Action) track.childAt(index1);
                  if (plugin2 == event2.tag) {
                    event2.setValue(plugin2.toText(clip, resources, new TextBuffer()));
                  }
                }
                break;
              }

              case -53: {
                clip.removeEffect(plugin2);
                screen.getTopPage().getWorkspace().getEffectTrack().update(clip);
                Project.markDirty();
                break;
              }

              case -51:
                // This return sits inside the try, so the finally block still closes the dialog.
                return;

              default:
                // Any other code from the dialog range, such as -50 or -52, throws here, and the
                // dialog is still closed by finally.
                throw new IllegalArgumentException(String.valueOf(action));
            }
            // The effect and the clip are told about every completed action, with the same code
            // the player receives.
            plugin2.onEvent(action, menu, this);
            clip.onEffectCommand(action, clip, plugin2);
            ViewGroup registry = (ViewGroup) screen.getTopPage().getWorkspace().panel.getSelection().content;
            PlaybackController preview = registry.preview;
            switch (action) {
              case -55:
              case -54:
              case -53:
              case -52: {
                // The preview of the selected panel group is told only when a player exists.
                if (null != preview.player) {
                  preview.player.handleEvent(clip, plugin2);
                }
                break;
              }
              default: {
                break;
              }
            }
          } finally {
            menu.close(true);
          }
          return;
        }
      }
      switch (code) {
        case -17: {
          ViewGroup selection = screen.getTopPage().getStatusPanel().getTrack().getViewGroup();
          int i2 = selection.childCount();
          while (--i2 >= 0) {
            // Entries are stopped from the last to the first before the group is closed and laid
            // out again with a null rectangle.
            selection.get(i2).getEntry().stop();
          }
          selection.close(true);
          selection.relayout((Widget) selection, (IntRect) null);
          return;
        }
        default:
          throw new UnsupportedOperationException(String.valueOf(code));
      }
    }

    if (code.intValue() < 200) {
      switch (code) {
        case 12: {
          ScreenRuler inputFrame = new MediaRuler();
          // The new ruler is added to the root cell of the pressed widget at position -1 and
          // invalidated so it is drawn.
          WidgetUtils.getRootCell(event).add(inputFrame, -1);
          inputFrame.invalidate();
          return;
        }

        case 101: {
          project.open(event);
          return;
        }

        case 103: {
          String name = UiHelpers.textOf(event);
          // The pressed widget's text is the name passed to the scan, which is limited to ".v2mx"
          // files. ConfirmListener receives the result, and the status-panel view group is passed
          // as the last argument.
          WidgetUtils.getAnchor((Widget) event).scan(null, null, name, 0, new PatternFilter(3, true, ".v2mx"),
              new ConfirmListener(this, event), screen.getTopPage().getStatusPanel().getTrack().getViewGroup());
          return;
        }

        case 105: {
          // Saves to the project's current file with false as the second argument, using the
          // status-panel timeline.
          project.save(project.file, false, screen.getTopPage().getStatusPanel().getTrack().getViewGroup());
          return;
        }

        case 107: {
          FilePreviewer rsrcExt = screen.getTopPage().getStatusPanel().getWorkspace().getMainMenu().getBrowser().getPreviewer();
          TextLabel overlay = (TextLabel) event;
          String name = UiHelpers.textOf(overlay);
          // Scans with mode 16 and no filter. DocumentCallback hands the result to the previewer,
          // and the pressed label is the last argument.
          WidgetUtils.getAnchor((Widget) rsrcExt).scan(null, null, name, 16, null, new DocumentCallback(rsrcExt),
              overlay);
          return;
        }

        case 109: {
          screen.getTopPage().getStatusPanel().getWorkspace().getMainMenu().getBrowser().getPreviewer().open(event);
          return;
        }

        case 111: {
          EditorScreen track = screen.getTopPage().getStatusPanel();
          FilePreviewer record = track.getWorkspace().getMainMenu().getBrowser().getPreviewer();
          Action option = record.lastLabel;
          // The previewer's last label holds the kind of import in its tag; without it the import
          // is refused.
          if (null == option) {
            throw new UnsupportedOperationException(resources.getString(1000001, null));
          }
          File droppedFileObject = record.getFile();
          ViewGroup target = track.getTrack().getViewGroup();
          int count = (Integer) option.tag;
          TextLabel track1 = (TextLabel) event;
          // The loop lets a kind be changed and the switch re-entered. For kind 5 with a file that
          // ImageItem does not support, count becomes 1, the next pass reaches default, and
          // UnsupportedOperationException is thrown.
          while (true) {
            switch (count) {
              case 2:
              case 5: {
                Environment newClip;
                // On an empty timeline the new clip starts at offset 0 and is inserted at 0 with
                // true. Otherwise it takes the start index of the first node of the first group.
                if (target.isEmpty()) {
                  if (count == 5) {
                    if (!ImageItem.isSupported(droppedFileObject.getName())) {
                      count = 1;
                      continue;
                    }
                    newClip = new ImageItem(droppedFileObject, 0, target.controller.resources);
                  } else {
                    newClip = new PlainItem(droppedFileObject, 0);
                  }
                  target.insert(newClip, 0, true, track1);
                } else {
                  NodeGroup clip = target.get(0);
                  Environment resource = (Environment) clip.getNodes().get(0);
                  int start = resource.index;
                  if (count == 5) {
                    if (!ImageItem.isSupported(droppedFileObject.getName())) {
                      count = 1;
                      continue;
                    }
                    newClip = new ImageItem(droppedFileObject, start, target.controller.resources);
                  } else {
                    newClip = new PlainItem(droppedFileObject, start);
                  }
                  // When the new clip can replace the first clip's file, it is inserted at 0 with
                  // false and that group's label is refreshed.
                  if (newClip.canReplace(resource.getFile())) {
                    target.insert(newClip, 0, false, track1);
                    clip.getTarget().updateLabel();
                  } else {
                    int pos;
                    // Otherwise it goes to the position found for its type, or is appended when
                    // none is found, and the later groups are shifted before the insert.
                    if ((pos = target.indexOf(newClip.getType(), target.childCount())) < 0) {
                      pos = target.childCount();
                    }
                    newClip.setIndex(pos, false);
                    target.shift(pos, target.childCount(), true);
                    target.insert(newClip, pos, false, track1);
                  }
                }
                if (count == 5) {
                  newClip.addEffect(new IndexValuePicker(), target.controller);
                } else {
                  // Only kind 2 reaches here, so newClip is always a PlainItem. Its measured size
                  // sizes the FilterView.
                  IntSize size = ((PlainItem) newClip).measure(new IntSize());
                  newClip.addEffect(new CodecOption(), target.controller);
                  newClip.addEffect((Effect) new FilterView(size.width, size.height), target.controller);
                }
                target.controller.screen.getTopPage().getWorkspace().panel.refresh(target);
                return;
              }
              case 3:
              case 4: {
                boolean empty = target.isEmpty();
                // The dropped file is opened by its absolute path, and finally closes the reader
                // whichever way the loop ends.
                ReaderHolder reader = new ReaderHolder(droppedFileObject.getAbsolutePath(), true, true);
                reader.prepare();
                try {
                  ObjectMap metadata = new ObjectMap();
                  // Container-level metadata is collected once here. When it is not empty, each
                  // clip made from this file gets a MapOptionSetting built from it.
                  reader.input.filter(metadata);
                  FilePreviewer source3 = target.controller.screen.getWorkspace().getMainMenu().getBrowser().getPreviewer();
                  // globalTimeScale, metadata2 and flag (a new group id) are shared by every clip
                  // created from this file, which ties them into one group.
                  long globalTimeScale = reader.input.scale(1000L);
                  ObjectList metadata2 = new ObjectList();
                  int flag = target.nextGroupId();
                  int numberOfTracks = reader.input.getIndex();
                  // Streams are visited from the last index down to 0, because the count is
                  // decremented before each use.
                  while (true) {
                    if (--numberOfTracks < 0) {
                      // no track was added, so the group id is given back
                      if (metadata2.isEmpty()) {
                        target.groupCount--;
                      }
                      break;
                    }
                    ObjectMap metadata3 = new ObjectMap();
                    reader.input.createFrame(numberOfTracks, metadata3);
                    int codecId = reader.input.sizeOf(numberOfTracks);
                    switch (reader.input.getValueAt(numberOfTracks)) {
                      case 0: { // video
                        Quadruple trackInfo;
                        // A video stream whose media info can't be read shows a dialog naming
                        // codec@stream and is skipped, with no clip created.
                        if (null == (trackInfo = FilePreviewer.readMediaInfo(reader.input, 0, codecId))) {
                          MenuDialog.createWithTitle(target.controller.resources.getString(1205, null),
                              codecId + "@" + numberOfTracks + " "
                                  + target.controller.resources.getString(1000017, null),
                              target.controller.resources.getString(1203, null)).showDialog(track1);
                          continue;
                        }
                        int after = -1;
                        int index1;
                        int offset0;
                        // A video clip goes at the last group of type 118 and takes its offset,
                        // and that group moves to index1+1 and has its label refreshed. Failing
                        // that, it goes after the last group of type 105 at the same offset. With
                        // neither, it goes first at offset 0 and every group is shifted.
                        if ((index1 = target.lastIndexOf(118, target.childCount())) < 0) {
                          if ((index1 = target.lastIndexOf(105, target.childCount())) < 0) {
                            index1 = 0;
                            offset0 = 0;
                            target.shift(0, target.childCount(), true);
                          } else {
                            offset0 = ((Environment) target.get(index1).getNodes().get(0)).index;
                            index1++;
                            after = index1;
                          }
                        } else {
                          after = index1 + 1;
                          offset0 = ((Environment) target.get(index1).getNodes().get(0)).index;
                        }
                        IntSize size = new IntSize();
                        // width and height keep the size from mergeWith. intersectWith may then
                        // change size, and the later scaling test compares against these values.
                        reader.input.mergeWith(size, numberOfTracks);
                        int width = size.width;
                        int height = size.height;
                        int maxWidth = target.controller.project.width;
                        int maxHeight = target.controller.project.height;
                        reader.input.intersectWith(size, numberOfTracks);
                        boolean singleFrame;
                        // Single-frame tracks become PlainItem. This holds for codec 7 with flags
                        // exactly 1024, and for codec 61.
                        if (codecId == 7) {
                          singleFrame = reader.input.countOf(numberOfTracks) == 1024;
                        } else {
                          singleFrame = codecId == 61;
                        }
                        Environment clip;
                        if (singleFrame) {
                          clip = new PlainItem(droppedFileObject, offset0, flag, metadata2, numberOfTracks);
                        } else {
                          clip = new ArchiveItem(source3, numberOfTracks, ((Integer) trackInfo.second).intValue(),
                              (String) trackInfo.third, (String) trackInfo.fourth, globalTimeScale,
                              droppedFileObject, offset0, flag, metadata2, size.width, size.height,
                              reader.input.scaleOf(numberOfTracks));
                        }
                        if (!metadata.isEmpty()) {
                          clip.addEffect(new MapOptionSetting(metadata.setReversed(true)), target.controller);
                        }
                        if (!metadata3.isEmpty()) {
                          clip.addEffect(new PlainFilter(metadata3), target.controller);
                        }
                        clip.addEffect(new StringOptionSetting((String) trackInfo.third, (String) trackInfo.first),
                            target.controller);
                        clip.addEffect(new FrameRateLimiter(), target.controller);
                        clip.addEffect(new CodecOption(), target.controller);
                        String rotate;
                        if (!StringUtil.isNullOrEmpty(rotate = (String) metadata3.lookup("rotate"))) {
                          // The rotate value must be a decimal integer, or parseInt throws
                          // NumberFormatException. The rotation centre is half of the size before
                          // intersection.
                          clip.addEffect(new RotateEffect(Integer.parseInt(rotate), width / 2, height / 2),
                              target.controller);
                        }
                        // scale the frame into the project size
                        if (size.width > maxWidth || size.height > maxHeight || size.height != height) {
                          Effect last = (Effect) clip.effects.getLast();
                          if (last != null && last instanceof RotateEffect) {
                            size.rotate((double) ((RotateEffect) last).angle);
                          }
                          size.fitTo(maxWidth, maxHeight);
                          FilterView frame = new FilterView();
                          frame.offsetX = size.width;
                          frame.offsetY = size.height;
                          frame.marginX = (maxWidth - frame.offsetX) / 2;
                          frame.marginY = (maxHeight - frame.offsetY) / 2;
                          clip.addEffect(frame, target.controller);
                        }
                        // Scan type 9 adds both a ColorMatrixFilter and an HslAdjustment.
                        if (reader.input.lengthOf(numberOfTracks) == 9) {
                          clip.addEffect(new ColorMatrixFilter((byte) 0), target.controller);
                          clip.addEffect(new HslAdjustment((byte) 0), target.controller);
                        }
                        // When after is 0 or more, the group at that index has its label refreshed
                        // once the clip is in place.
                        target.insert(clip, index1, false, track1);
                        if (after >= 0) {
                          target.get(after).getTarget().updateLabel();
                        }
                        continue;
                      }
                      case 1: { // audio
                        Quadruple ast2;
                        if (null == (ast2 = FilePreviewer.readMediaInfo(reader.input, 1, codecId))) {
                          MenuDialog.createWithTitle(target.controller.resources.getString(1205, null),
                              codecId + "@" + numberOfTracks + " "
                                  + target.controller.resources.getString(1000018, null),
                              target.controller.resources.getString(1203, null)).showDialog(track1);
                          continue;
                        }
                        int index1;
                        int offset0;
                        // An audio clip takes the position and offset of the last group of type
                        // 97. Failing that, it goes after the first group of type 118, or else
                        // after the last of type 105, at that offset plus 1. With none of these it
                        // goes first at offset 0.
                        if ((index1 = target.lastIndexOf(97, target.childCount())) < 0) {
                          if ((index1 = target.indexOf(118, target.childCount())) < 0) {
                            index1 = target.lastIndexOf(105, target.childCount());
                          }
                          if (index1 < 0) {
                            index1 = 0;
                            offset0 = 0;
                          } else {
                            offset0 = ((Environment) target.get(index1).getNodes().get(0)).index + 1;
                            index1++;
                          }
                        } else {
                          offset0 = ((Environment) target.get(index1).getNodes().get(0)).index;
                        }
                        // Groups from offset0 on are shifted before the audio clip is inserted.
                        target.shift(offset0, target.childCount(), true);
                        MediaStream audio = new MediaStream(numberOfTracks, ((Integer) ast2.second).intValue(),
                            (String) ast2.third, (String) ast2.fourth, globalTimeScale, droppedFileObject,
                            offset0, flag, metadata2, reader.input.offsetOf(numberOfTracks),
                            reader.input.flagsOf(numberOfTracks),
                            reader.input.lookupLong(numberOfTracks, droppedFileObject.length()));
                        if (!metadata.isEmpty()) {
                          audio.addEffect(new MapOptionSetting(metadata.setReversed(true)), target.controller);
                        }
                        if (!metadata3.isEmpty()) {
                          audio.addEffect(new PlainFilter(metadata3), target.controller);
                        }
                        audio.addEffect(new StringOptionSetting(audio.languageCode, (String) ast2.first), target.controller);
                        // HistogramSerializer gets the stream's channel count together with the
                        // project's channel count.
                        audio.addEffect((Effect) new HistogramSerializer(audio.channels, target.controller.project.channels),
                            target.controller);
                        target.insert(audio, index1, false, track1);
                        continue;
                      }
                      case 3: { // subtitles
                        String lang;
                        // A subtitle stream whose codec has no label shows a dialog and is
                        // skipped.
                        if (null == (lang = reader.input.labelOf(codecId))) {
                          MenuDialog.createWithTitle(target.controller.resources.getString(1205, null),
                              target.controller.resources.getString(1000003, null),
                              target.controller.resources.getString(1203, null)).showDialog(track1);
                          continue;
                        }
                        String prettyName = reader.input.typeOf(codecId);
                        int pos;
                        int offset0;
                        // A subtitle goes after the first group of type 97, else after the first
                        // of type 118, else after the last of type 105, always at that offset plus
                        // 1. With none of these it goes first at offset 0.
                        if ((pos = target.indexOf(97, target.childCount())) < 0) {
                          if ((pos = target.indexOf(118, target.childCount())) < 0) {
                            pos = target.lastIndexOf(105, target.childCount());
                          }
                          if (pos < 0) {
                            pos = 0;
                            offset0 = 0;
                          } else {
                            offset0 = ((Environment) target.get(pos).getNodes().get(0)).index + 1;
                            pos++;
                          }
                        } else {
                          offset0 = ((Environment) target.get(pos).getNodes().get(0)).index + 1;
                          pos++;
                        }
                        target.shift(offset0, target.childCount(), true);
                        Environment text = new SubtitleItem(numberOfTracks, codecId, lang, prettyName,
                            globalTimeScale, droppedFileObject, offset0, flag, metadata2);
                        if (!metadata.isEmpty()) {
                          text.addEffect(new MapOptionSetting(metadata.setReversed(true)), target.controller);
                        }
                        if (!metadata3.isEmpty()) {
                          text.addEffect(new PlainFilter(metadata3), target.controller);
                        }
                        text.addEffect(new IndexValuePicker(), target.controller);
                        target.insert(text, pos, false, track1);
                        continue;
                      }
                      default:
                        // Streams of any other type are skipped.
                        continue;
                    }
                  }
                } finally {
                  reader.close();
                }
                if (!target.isEmpty()) {
                  // If the timeline was empty before the import and now holds groups, the first
                  // group's target is stopped before the panel is refreshed.
                  if (empty) {
                    target.get(0).getTarget().stop();
                  }
                  target.controller.screen.getTopPage().getWorkspace().panel.refresh(target);
                  return;
                }
                return;
              }
              default:
                throw new UnsupportedOperationException(target.controller.resources.getString(1000003, null));
            }
          }
        }

        default:
          throw new UnsupportedOperationException(String.valueOf(code));
      }
    }

    if (code.intValue() > 10000000) {
      // opens the editor dialog of an effect
      Environment clip = (Environment) screen.getTopPage().getWorkspace().getTimeline().getSelection().content;
      Effect effect = (Effect) event.tag;
      ShownHandler dialog = new ShownHandler(this, effect);
      GridLayout grid = new GridLayout();
      dialog.layout = grid;
      // The effect fills the grid with its own controls first, so the buttons added below sit on
      // the rows after them.
      effect.buildPanel(resources, dialog, grid, clip, this);
      int mode = -49;
      // Opened from an EffectList, the effect already belongs to the clip. It gets Up (-55) in
      // column 0 and Remove (-53) in column 1 of a new row, and onEvent receives mode -50 instead
      // of -49.
      if (WidgetUtils.getAncestor(event, 1) instanceof EffectList) {
        TextButton upButton = new TextButton();
        upButton.tag = effect;
        upButton.setText(resources.getString(1210, null), true, true);
        upButton.createItem(this, Integer.valueOf(-55));
        dialog.add(grid.setChild(0, grid.getRowCount(), upButton), -1);
        TextButton removeButton = new TextButton();
        removeButton.tag = WidgetUtils.getAncestor(event, 1);
        removeButton.setText(effect.getName2(resources), false, false);
        removeButton.setText(resources.getString(1214, null), true, true);
        removeButton.createItem(this, Integer.valueOf(-53));
        dialog.add(grid.setChild(1, grid.getRowCount() - 1, removeButton), -1);
        mode = -50;
      }
      TextButton okButton = new TextButton();
      // OK goes in column 0 of the last row, and its tag, the ancestor the dialog came from, is
      // later read to decide needApply. Cancel, in column 1 of that row, carries the effect in its
      // tag, which is how the -5x handlers find it.
      okButton.tag = WidgetUtils.getAncestor(event, 1);
      okButton.setText(resources.getString(1203, null), true, true);
      okButton.createItem(this, Integer.valueOf(-54));
      dialog.add(grid.setChild(0, grid.getRowCount(), okButton), -1);
      TextButton cancelButton = new TextButton();
      cancelButton.tag = effect;
      cancelButton.setText(resources.getString(1204, null), true, true);
      cancelButton.createItem(this, Integer.valueOf(-51));
      dialog.add(grid.setChild(1, grid.getRowCount() - 1, cancelButton), -1);
      dialog.showAt(event, 0, 1, false);
      effect.onEvent(mode, dialog, this);
      return;
    }

    switch (code) {
      case 10000000: {
        Environment clip = (Environment) screen.getTopPage().getWorkspace().getTimeline().getSelection().content;
        rejectIfLocked(clip);
        MenuDialog menu = new MenuDialog();
        // The add-effect menu is filled with the items offered for the selected clip. When none
        // are offered, nothing is shown and a localized message is thrown instead.
        Effect.addEffectItems(resources, menu, this, clip);
        if (menu.childCount() == 0) {
          throw new UnsupportedOperationException(resources.getString(1224, null) + " "
              + resources.getString(1000002, null));
        }
        menu.showAt(event, 0, 1, true);
        return;
      }

      case 315:
      case 316:
      case 317:
        // The three codes go unchanged to the timeline's actions, with no clip.
        screen.getTopPage().getStatusPanel().getTrack().getViewGroup().getActions().perform(code.intValue(),
            (Environment) null, event);
        return;

      case 411: {
        // The link is the server URL plus the version code, the major version and the build date,
        // opened through query mode 1.
        String uri = CodecSupport.getServerUrl() + "/?type="
            + CodecSupport.getVersionCode() + "&ver="
            + CodecSupport.getVersionMajor() + "."
            + CodecSupport.getBuildDate();
        WidgetUtils.getAnchor((Widget) event).query(1, uri);
        return;
      }
      // These codes are accepted and do nothing, so they don't reach the default branch that
      // throws.
      case 413:
        return;
      case 415:
        return;
      case 417:
        return;

      case 422: {
        File icon = UiHelpers.iconFile(((TextLabel) event).getText());
        // Writes the chosen icon into libjp.json in the config directory. icon_name is set only
        // when a file of the same name exists two directories above the icon, while the style path
        // is always set before saving.
        File nativeFileIcon = new File(JsonConfigLoader.getConfigDirectory(), "libjp.json");
        JsonFile config = new JsonFile(new ObjectMap(4), nativeFileIcon);
        JsonObject object = (JsonObject) config.getAs("melib", JsonObject.class);
        if (new File(icon.getParentFile().getParentFile(), icon.getName()).exists()) {
          object.put("icon_name", icon.getName());
        }
        ((JsonObject) object.getAs("style", JsonObject.class)).put("file", "style/" + icon.getName() + ".json");
        config.save(1);
        return;
      }

      case 423:
        // Opens a ".v2mx" chooser that starts at the current project file, uses the string
        // resource with this code as its title, and reports to OpenFileListener.
        WidgetUtils.getAnchor((Widget) event).scan(project.file.getParent(),
            project.file.getName(), resources.getString(code.intValue(), null),
            1, new PatternFilter(3, true, ".v2mx"),
            new OpenFileListener(this), event);
        return;

      case 428: {
        Project project = this.project;
        ViewGroup clips = screen.getTopPage().getStatusPanel().getTrack().getViewGroup();
        // Reloads the current project file into the status-panel timeline.
        project.load(project.file, clips, null, true, true);
        return;
      }

      case 430:
        // The language chosen is the label's text, stored under app/language.
        UserSettings.store(((TextLabel) event).getText(), "app", "language");
        return;

      case 1002:
        screen.getTopPage().getAudioPanel().screen.showJobs(event);
        return;

      case 11611: {
        // The same as 411 but on the "/c/0/88/" path of the server.
        String uri = CodecSupport.getServerUrl() + "/c/0/88/?type="
            + CodecSupport.getVersionCode() + "&ver="
            + CodecSupport.getVersionMajor() + "."
            + CodecSupport.getBuildDate();
        WidgetUtils.getAnchor((Widget) event).query(1, uri);
        return;
      }

      default:
        // Any unlisted code at or above 200 ends here with UnsupportedOperationException.
        throw new UnsupportedOperationException(String.valueOf(code));
    }
  }

}
