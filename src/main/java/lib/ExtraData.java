/*
 * Builds and drives a player toolbar. The constructor lays out a time field, image buttons, two
 * SeekButtons, a play toggle and a speed list, and registers each one with this object under an
 * integer command id. Clicks come back through dispatch, which handles some commands itself and
 * passes the rest on to currentNode. selectNode swaps the node that the toolbar, the bottom scale
 * bar and the optional layer work on, and setEnabled switches all three together. Controls are
 * found again by their command id through UiHelpers.indexOfItem rather than kept in fields.
 */
package lib;

public final class ExtraData extends FocusContainer implements Listener
{
  /**
   * Passed to UiHelpers with each image name, and it supplies the speed list tooltip (string 313).
   */
  private final LocalizedResources resources;

  /**
   * Gives access to the bottom scale bar, which holds the position, range and markers, and to the
   * main layer.
   */
  public final PlayerContainer playerContainer;

  /**
   * Null until selectNode gets a node; refreshSelection and most dispatch cases expect it to be
   * set.
   */
  public AbstractMediaNode currentNode;

  /**
   * Whether the player runs, as the play button's last press or setBusy left it. The project's
   * player keeps its clock running through seeks, speed changes and rebuilds while it is set.
   */
  public boolean duration;

  /** The same mark as duration, under the name the effect editors read it by. */
  public boolean active;

  /**
   * May be null; when set it is enabled and disabled with the toolbar and bound to each selected
   * node.
   */
  private final Layer layer;

  public ExtraData(PlayerContainer playerContainer, Layer layer, LocalizedResources resources)
  {
    this.layout = new FlowLayout((byte) 4);

    this.playerContainer = playerContainer;
    this.layer = layer;
    this.resources = resources;

    ObjectListOption speedList;
    SeekButton seekButton;
    Action seekAction;
    SeekButton seekButton2;
    Action seekAction2;

    // A time entered in this 100-wide field, or a marker picked from its menu, moves the bottom
    // bar.
    this.add(new MarkerMenuListener(this).setPreferredSize(100, -1, true), -1);
    this.add(new Spacer().setPreferredSize(6, 1, true), -1);

    UiHelpers.addDefaultButton(this, this.resources, "full-view.png", this, 302);
    UiHelpers.addToggle(this, this.resources, "audio-off.png", this,
      "audio-on.png", true, 318);
    UiHelpers.addDefaultButton(this, this.resources, "play-start.png", this, 301);

    seekButton = new SeekButton();
    seekAction = seekButton;
    UiHelpers.initLayer(seekButton, 0, "play-flip.png", this.resources, '\n', 303);

    // createItem registers this toolbar under command 303, and dispatch passes that command on to
    // the current node; the second SeekButton works the same way with 305.
    seekAction.createItem(this, Integer.valueOf(303));
    this.add(seekAction, -1);
    UiHelpers.addToggle(this, this.resources, "play-circled.png", this,
      "pause-circled.png", false, 304);

    seekButton2 = new SeekButton();
    seekAction2 = seekButton2;
    UiHelpers.initLayer(seekButton2, 0, "play.png", this.resources, '\n', 305);

    seekAction2.createItem(this, Integer.valueOf(305));
    this.add(seekAction2, -1);
    UiHelpers.addDefaultButton(this, this.resources, "mark-a.png", this, 306);
    UiHelpers.addDefaultButton(this, this.resources, "mark-b.png", this, 307);
    UiHelpers.addDefaultButton(this, this.resources, "cut.png", this, 308);
    UiHelpers.addDefaultButton(this, this.resources, "to-right.png", this, 311);
    this.add(new Spacer().setPreferredSize(6, 1, true), -1);

    (speedList = new ObjectListOption()).setTooltip(this.resources.getString(313, null));
    speedList.addOption("1/10", null, true, Float.valueOf(0.1F));
    speedList.addOption("1/4", null, true, Float.valueOf(0.25F));
    speedList.addOption("1/2", null, true, Float.valueOf(0.5F));
    speedList.addOption("1.0", null, true, Float.valueOf(1.0F));
    speedList.addOption("1.5", null, true, Float.valueOf(1.5F));
    speedList.addOption("2.0", null, true, Float.valueOf(2.0F));
    speedList.addOption("4.0", null, true, Float.valueOf(4.0F));
    speedList.selectItem("1.0");

    speedList.createItem(this, Integer.valueOf(313));
    this.add(speedList, -1);
    // The toolbar starts disabled until selectNode receives a node.
    this.setEnabled(false, false, false);
  }

  @Override
  public final ToggleWidget setEnabled(boolean enabled, boolean syncSiblings,
    boolean redraw)
  {
    // The syncSiblings and redraw arguments are not passed on: the children, the layer and the bar
    // are always set with a redraw.
    WidgetUtils.setEnabledAll(this, enabled, true);

    if (this.layer != null)
      WidgetUtils.setEnabledAll(this.layer, enabled, true);

    this.playerContainer.getBottomLayer().setEnabled(enabled, false, true);
    super.setEnabled(enabled, true, true);
    return this;
  }

  public final void selectNode(AbstractMediaNode node, Action action)
  {

    // Selecting the same node again does nothing, so its markers and position are kept.
    if (this.currentNode == node)
      return;

    // The play toggle is cleared and the outgoing node receives command -35 before currentNode
    // changes and the bar is cleared.
    if (this.currentNode != null)
    {
      this.getPlayButton().setToggled(false);
      this.currentNode.handleCommand(-35, this, action);
    }

    this.currentNode = node;

    ScaleNumber bar;

    (bar = this.playerContainer.getBottomLayer()).clearAll(false);

    // With no node, the range becomes 0 and every control is disabled.
    if (node == null)
    {
      bar.setRange(0L, true, true);
      this.setEnabled(false, false, true);
    }

    else
    {
      // Everything is enabled first, so the checks below can only turn single controls off again.
      // The range is taken from the node's duration before the node fills the bar through
      // loadFrom.
      this.setEnabled(true, false, true);
      bar.setRange(node.getDuration(), false, false);
      node.loadFrom(bar);

      if (this.layer != null)
        this.layer.bindNode((Environment) node);

      // For nodes of type 95 every control stays enabled. For other nodes, the audio toggle
      // follows isKeyFrame, button 308 follows isEnabled, and buttons 301, 303 and 305 follow
      // isLocked.
      if ((this.currentNode.getType() == 95 ? 1 : 0) == 0)
      {
        this.getAudioButton().setEnabled(node.isKeyFrame(), false, true);
        ((ImageButton) this.childAt(UiHelpers.indexOfItem(this, Integer.valueOf(308))))
          .setEnabled(node.isEnabled(), false, true);
        ((ImageButton) this.childAt(UiHelpers.indexOfItem(this, Integer.valueOf(301))))
          .setEnabled(node.isLocked(), false, true);
        ((ImageButton) this.childAt(UiHelpers.indexOfItem(this, Integer.valueOf(303))))
          .setEnabled(node.isLocked(), false, true);
        ((ImageButton) this.childAt(UiHelpers.indexOfItem(this, Integer.valueOf(305))))
          .setEnabled(node.isLocked(), false, true);
      }

      // The new node receives command -34 only after the bar and the buttons are set up.
      node.handleCommand(-34, this, action);

      // A start of 0 leaves the bar where clearAll and setRange put it.
      if (node.getStart() > 0L)
        bar.setValueChecked(node.getStart(), -1, true, false);
    }
  }

  @Override
  public final void onDestroy()
  {
    // Any exception during teardown is ignored, so super.onDestroy still runs.
    try
    {
      if (this.currentNode != null)
        this.currentNode.handleCommand(Integer.MIN_VALUE, this, null);

      SavedState state;

      if ((state = this.playerContainer.owner.savedState).content != null)
        WidgetUtils.detach((Widget) state).release();

      Features.shutdown();
    }

    catch (Exception exception)
    {
    }

    super.onDestroy();
  }

  /**
   * Writes the bar's markers back into the node, the reverse of loadFrom in selectNode.
   */
  public final void refreshSelection()
  { this.currentNode.saveTo(this.playerContainer.getBottomLayer());
  }

  public final ContainerNode getTimeline()
  { return this.playerContainer.getMainLayer().getSecondLayer();
  }

  /**
   * Looks the toggle up by id 304 on every call; getAudioButton and getFullViewButton do the same
   * with 318 and 302.
   */
  public final FileToggleButton getPlayButton()
  { return (FileToggleButton) this.childAt(UiHelpers.indexOfItem(this, Integer.valueOf(304)));
  }





  public final FileToggleButton getAudioButton()
  { return (FileToggleButton) this.childAt(UiHelpers.indexOfItem(this, Integer.valueOf(318)));
  }

  /** Marks the player as running or stopped; a rebuild that stopped it clears the mark. */
  public final void setBusy(boolean busy)
  { this.duration = this.active = busy;
  }

  /** The toolbar, as the status whose busy flag marks the player as running. */
  public final ExtraData getStatus()
  { return this;
  }

  /** Marks the player as running or stopped, and shows it on the play button without an event
   * unless event is set. */
  public final void setBusy(boolean busy, boolean event)
  { this.setBusy(busy);
    this.getPlayButton().setToggledState(busy, event);
  }

  /** The player settings, read afresh on each call. */
  public final Options getOptions()
  { return new Options();
  }

  public static final class Options
  {
    /** With app.audio_play_on_select set, a stream selected in exclusive mode starts playing. */
    public final boolean autoPlay = (Boolean) JsonConfigLoader.lookupOrDefault("app", "audio_play_on_select", Boolean.FALSE);
  }

  public final ImageButton getFullViewButton()
  { return (ImageButton) this.childAt(UiHelpers.indexOfItem(this, Integer.valueOf(302)));
  }

  @Override
  public final void dispatch(int id, Object source, Object payload)
  {
    Action action = (TextLabel) source;
    // The payload is the Integer id the control was registered with. For 309 the source carries
    // the menu item's data.
    Integer command = (Integer) payload;

    switch (command)
    {
    // Moves the bar to its minimum, then falls through so the node also receives 301.
    case 301:
      this.playerContainer.getBottomLayer().setValue(
        ((PercentBar) this.playerContainer.getBottomLayer()).minimum);
      break;

    // Only changes visibility; the node never sees 302.
    case 302:
      this.playerContainer.updateVisibility();
      return;

    // The busy mark follows the play toggle. When playback starts and Features reports
    // availability, the audio toggle is turned on if it is enabled. The node then receives 304.
    case 304:
      this.setBusy(((Flagged) action).isChecked());
      if (Features.isAvailable() && ((Flagged) action).isChecked() && this.getAudioButton().enabled)
        this.getAudioButton().setToggled(true);
      break;

    // If the bar holds a -5452717 marker it is removed; otherwise one is added at the current
    // position. The node is then updated through refreshSelection instead of receiving the
    // command.
    case 306:
      if (this.playerContainer.getBottomLayer().hasValue(-5452717))
        this.playerContainer.getBottomLayer().removeValue(Integer.valueOf(-5452717));
      else
        this.playerContainer.getBottomLayer().addCurrent(Integer.valueOf(-5452717));
      this.refreshSelection();
      return;

    // Works the same way with key -13792021; the marker menu uses each key as its entry colour.
    case 307:
      if (this.playerContainer.getBottomLayer().hasValue(-13792021))
        this.playerContainer.getBottomLayer().removeValue(Integer.valueOf(-13792021));
      else
        this.playerContainer.getBottomLayer().addCurrent(Integer.valueOf(-13792021));
      this.refreshSelection();
      return;

    case 309:
    {
      // The payload holds the marker menu and the chosen position
      Object[] entry;
      ((MenuDialog) (entry = (Object[]) action.data)[0]).close(false);
      // The menu closes before the bar moves to the picked position, and the node receives no
      // command.
      this.playerContainer.getBottomLayer().setValueChecked(((Long) entry[1]).longValue(), id, true, false);
      return;
    }

    default:
      break;
    }
    // Every other command, such as 303, 305, 308, 311, 313 or 318, goes to the node together with
    // its source.
    this.currentNode.handleCommand(command.intValue(), this, action);
  }
}
