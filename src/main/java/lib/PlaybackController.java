/*
 * Routes numbered timeline commands to one preview view and one player, which are created lazily
 * and kept in fields that every later command shares. Event -34 makes the preview view, and the
 * first of 315 to 317 builds the player from the project and that view. Several commands use both
 * without a null check, so they rely on that order. Calls from perform and from the dispatcher
 * adapter all end in the switch of dispatch, which logs unlisted numbers. Command 308 builds an
 * export dialog whose size estimate updates as its fields change.
 */
package lib;

import java.io.File;

/**
 * Owns the preview view and player for one ViewGroup; both start null and are created lazily by
 * the events below.
 */
public final class PlaybackController {
   /**
    * Its root supplies the project, and the top page whose video panel makes the preview view.
    */
   private final ViewGroup view;
   private View playerView;
   /**
    * Assigned only by 315 to 317 and never set back to null here.
    */
   public Player player;

   PlaybackController(ViewGroup view) {
      this.view = view;
   }

   /** Stops playback if a player exists, as the events MIN_VALUE and -33 do. */
   public final void close() {
      if (this.player != null) this.player.stop();
   }

   /** The preview view, made by the first -34 event. */
   public View getView() {
      return playerView;
   }

   /** A command for this controller's timeline, about clip (null for none). */
   public final void perform(int event, Environment clip, Widget widget) {
      dispatch(event, view, clip, widget);
   }

   /** The route of the track panels' commands, whose node is the clip, to perform. */
   public Dispatcher getDispatcher() {
      // A new adapter is made on each call.
      return new Dispatcher() {
         @Override
         public void dispatch(int event, Object clip, Object widget) {
            perform(event, (Environment) clip, (Widget) widget);
         }
      };
   }

   /**
    * projectView supplies the settings for -34 and -18, while other cases use the controller's own
    * view. Cases that break just leave the switch, so only the default case logs.
    */
   final void dispatch(int event, ViewGroup projectView, Environment clip, Widget widget) {
      switch(event) {
      case Integer.MIN_VALUE:
      case -33:
         if (this.player != null) {
            this.player.stop();
            return;
         }
         break;
      // Accepted and ignored, which keeps them out of the log.
      case -42:
      case -35:
         return;
      // Rebuilds with both flags false, then clears the busy state of the preview's control layer.
      case -41:
         if (this.player == null) {
            return;
         }

         this.player.rebuild(false, false);
         this.playerView.getContainer().getContent().getControlLayer().setBusy(false);
         return;
      // -40 and -39 differ only in the second flag passed to select.
      case -40:
         this.playerView.select(this.player.getNodeIndex(clip), false);
         return;
      case -39:
         this.playerView.select(this.player.getNodeIndex(clip), true);
         return;
      case -36:
         this.player.seek(((PercentBar)widget).value, this.playerView.getContainer().getContent().getControlLayer().duration);
         return;
      // Made once from the video panel's frame source and set up with the project's width, height
      // and background colour; a repeated -34 does nothing.
      case -34:
         if (this.playerView == null) {
            this.playerView = this.view.root.root.getTopPage().getVideoPanel().frameSource.create();
            Project config = projectView.root.project;
            View preview = this.playerView;
            LocalizedResources resources = projectView.root.resources;
            preview.setup(config.width, config.height, config.backgroundColor);
            return;
         }
         break;
      // Settings changed: a present player is stopped and reconfigured, and the view is set up
      // again; without a preview view nothing happens.
      case -18:
         {
            if (this.playerView == null) {
               return;
            }

            if (this.player != null) {
               this.player.stop();
               this.player.applyConfig();
            }

            Project config = projectView.root.project;
            View preview = this.playerView;
            LocalizedResources resources = projectView.root.resources;
            preview.setup(config.width, config.height, config.backgroundColor);
            return;
         }
      case 301:
         if (this.player != null) {
            this.player.seek(0L, this.playerView.getContainer().getContent().getControlLayer().duration);
            return;
         }
         break;
      case 304:
         {
            // Resume or pause playback
            if (((Flagged)widget).isChecked()) {
               Player resumed;
               // playbackTime holds a start moment while playing and the elapsed time plus 100
               // while paused, so the two 100s cancel: starting at 10000 and pausing at 15000
               // stores 5100, and resuming at 20000 gives a start of 15000, again 5000 elapsed.
               if ((resumed = this.player).playbackTime == 0L) {
                  resumed.playbackTime = System.currentTimeMillis() + 100L;
               } else {
                  resumed.playbackTime = System.currentTimeMillis() - resumed.playbackTime + 100L;
               }

               if (resumed.audioPlayer != null) {
                  resumed.audioPlayer.onResume();
               }

               if (resumed.clock == null) {
                  // Without a shared clock, each node is started on its own, last to first; one whose
                  // clip has ended by the paused time stays ended, as a seek there leaves it.
                  for(int node = resumed.tracks.size(); --node >= 0;) {
                     if (resumed.getClock() < ((Environment)resumed.tracks.elementAt(node)).getEndTime()) ((Track)resumed.tracks.valueAt(node)).resume();
                  }

                  return;
               }

               PlaybackClock clock;
               // Restarted only when paused, so that the held elapsed time carries on from now.
               if ((clock = resumed.clock).paused) {
                  clock.startTime = System.currentTimeMillis() - clock.heldTime;
                  clock.paused = false;
               }

               return;
            }

            Player paused;
            // Without a shared clock each track pauses on its own; with one, only the clock is
            // marked paused and its elapsed time kept.
            if ((paused = this.player).clock == null) {
               for(int node = paused.tracks.size(); --node >= 0; ((Track)paused.tracks.valueAt(node)).pause()) {
                  ;
               }
            } else {
               PlaybackClock clock;
               (clock = paused.clock).paused = true;
               clock.heldTime = clock.getElapsedTime();
            }

            if (paused.audioPlayer != null) {
               paused.audioPlayer.onPause();
            }

            // A zero value, one never started, stays zero, so the next resume starts fresh 100 ms
            // ahead.
            if (paused.playbackTime > 0L) {
               paused.playbackTime = System.currentTimeMillis() - paused.playbackTime + 100L;
            }

            return;
         }
      case 308:
         {
            // Export dialog
            MediaCache created = new MediaCache(this.view);
            Widget owner = widget;
            MediaCache cache = created;
            MenuDialog dialog = new MenuDialog();
            Cell outer = new FocusContainer();
            dialog.add(outer, -1);
            FocusContainer options = new FocusContainer();
            outer.add(options, -1);
            GridLayout grid = new GridLayout();
            options.layout = grid;
            Project config = cache.group.root.project;
            // Entry kinds 'v', 'i', 't' and 's' use the first option group, 'a' the second
            boolean hasVisual = MediaCache.containsMatch(cache.entries, 118) || MediaCache.containsMatch(cache.entries, 105) || MediaCache.containsMatch(cache.entries, 116) || MediaCache.containsMatch(cache.entries, 115);
            boolean hasAudio = MediaCache.containsMatch(cache.entries, 97);
            if (hasVisual) {
               CodecOptionsPage.appendQualityItems(cache.firstList, options, config.frameRate, new IntSize(config.width, config.height), cache.group.root);
            }

            if (hasAudio) {
               CodecOptionsPage.appendResolutionItems(cache.secondList, options, config.channels, config.sampleRate, hasVisual, cache.group.root);
            }

            CodecOptionsPage.applyOptionHandlers(options, hasVisual);
            Separator separator = new Separator(1);
            grid.addChild(0, separator);
            options.add(separator, -1);
            TextLabel caption = (new TextLabel()).setText(cache.group.root.resources.getString(10918, null), true, true);
            grid.addChild(0, caption);
            options.add(caption, -1);
            NoFocusLabel sizeLabel = new NoFocusLabel();
            // The size label goes in column 1 of the grid's last row, beside the caption.
            options.add(grid.setChild(1, grid.getRowCount() - 1, sizeLabel.setTooltip(cache.group.root.resources.getString(10919, null))), -1);
            TextField firstField;
            TextSelect select;
            if (hasVisual) {
               // The findChild index for the second field shifts with the groups present: 6 after
               // the visual items, 2 when only audio items exist.
               firstField = (TextField)WidgetUtils.findChild(options, TextField.class, true, 3, false, 0);
               select = (TextSelect)WidgetUtils.findChild(options, TextSelect.class, true, 0, false, 0);
            } else {
               firstField = null;
               select = null;
            }

            TextField secondField;
            if (hasAudio) {
               if (hasVisual) {
                  secondField = (TextField)WidgetUtils.findChild(options, TextField.class, true, 6, false, 0);
               } else {
                  secondField = (TextField)WidgetUtils.findChild(options, TextField.class, true, 2, false, 0);
               }
            } else {
               secondField = null;
            }

            // One estimator listens to each field found and to the select, so any edit recomputes
            // the size label.
            Listener estimator = new SizeEstimator(cache, select, config, firstField, secondField, sizeLabel);
            if (firstField != null) {
               ListenerGroup listeners = new ListenerGroup();
               firstField.withListeners(listeners);
               listeners.addListener(estimator);
            }

            if (secondField != null) {
               ListenerGroup listeners = new ListenerGroup();
               secondField.withListeners(listeners);
               listeners.addListener(estimator);
            }

            if (select != null) {
               ListenerGroup listeners = new ListenerGroup();
               select.withListeners(listeners);
               listeners.addListener(estimator);
            }

            // Fills the size label once before the dialog is shown.
            estimator.dispatch(0, (Object)null, (Object)null);
            dialog.add(new Separator(1), -1);
            LocalizedResources resources = cache.group.root.resources;
            Cell footer = new FocusContainer();
            dialog.add(footer, -1);
            footer.layout = new BoxLayout2((byte)4);
            FocusContainer fileRow = new FocusContainer();
            footer.add(fileRow, -1);
            fileRow.layout = new FlowLayout((byte)1);
            fileRow.setPreferredSize(-100, -1, false);
            fileRow.add((new TextLabel()).setText(resources.getString(6001, null), true, true), -1);
            // The file field starts at the project file's folder joined with its base name.
            fileRow.add((new FileTextField(1, null)).selectFile(new File(PathUtils.joinPath(new String[]{config.file.getParent(), PathUtils.getBaseName(config.file.getName())}))), -1);
            Cell buttonRow = new FocusContainer();
            footer.add(buttonRow, -1);
            buttonRow.layout = new FlowLayout((byte)1);
            // Both buttons share one checker and are told apart by their resource id, passed as
            // the item value.
            DiskSpaceChecker checker = new DiskSpaceChecker(cache, resources);
            buttonRow.add((new TextButton()).withAlignment(2).setText(resources.getString(1002, null), true, true).createItem(checker, Integer.valueOf(1002)), -1);
            buttonRow.add((new TextButton()).withAlignment(2).setText(resources.getString(1204, null), true, true).widenSampleText((TextLabel)buttonRow.childAt(buttonRow.childCount() - 1)).createItem(checker, Integer.valueOf(1204)), -1);
            dialog.showAt(owner, 0, 0, false);
            return;
         }
      // Sets the speed to the selected Float, passing the control layer's duration.
      case 313:
         if (this.player != null) {
            ObjectListOption option = (ObjectListOption)widget;
            this.player.setPlaybackSpeed(((Float)option.getSelected()).floatValue(), this.playerView.getContainer().getContent().getControlLayer().duration);
            return;
         }
         break;
      // On first use, the player is built and configured before a full rebuild; later calls
      // rebuild with true and the duration.
      case 315:
      case 316:
      case 317:
         if (this.player == null) {
            this.player = new Player(this.view.root.project, this.playerView);
            this.player.applyConfig();
            this.player.rebuild(false, false);
            return;
         }

         this.player.rebuild(true, this.playerView.getContainer().getContent().getControlLayer().duration);
         return;
      // Turns rendering on or off, and a shared audio player with it; with the feature available
      // and rendering on, the status busy flag is cleared.
      case 318:
         {
            Player current = this.player;
            boolean enabled = ((Flagged)widget).isChecked();
            Player target = current;
            current.renderEnabled = enabled;
            if (target.audioPlayer != null && target.audioPlayer instanceof SharedPlayer) {
               target.audioPlayer.setEnabled(enabled);
            }

            if (Features.isAvailable() && ((Flagged)widget).isChecked()) {
               this.view.root.root.getTopPage().getVideoPanel().getDocument().getControlLayer().getStatus().setBusy(false, false);
               return;
            }
            break;
         }
      // Logged with the class, event number and clip.
      default:
         BaseLogger.log((byte)6, getClass(), Integer.valueOf(event), clip);
         break;
      }
   }
}
