/*
 * PlayerContainer stacks three children in a box layout: a MainPanel at index 0, the progress bar
 * at index 1 and ExtraData controls at index 2. The getters cast those indices, so the order in
 * the constructor must stay. updateVisibility toggles a filling mode. Entering it saves the
 * preferred width in savedState, fills the space and zeroes the workspace and header; leaving it
 * restores them. resize clears the saved width. The container also listens to its progress bar:
 * dispatch copies the position into the time field and, for a non-zero index, sends command -36 to
 * the current control node.
 */
package lib;

public class PlayerContainer extends FocusContainer
	implements Listener
{
	public final VideoPanel host;
	/** The same panel as host. */
	public final VideoPanel owner;
	/** The position bar below the main panel, as getBottomLayer gives it. */
	public final ScaleNumber progressBar;

	/**
	 * Integer.MIN_VALUE marks that no width is saved, so hasSavedState is true for any other
	 * value.
	 */
	private int savedState = Integer.MIN_VALUE;

	public PlayerContainer(VideoPanel player, Layer layer, LocalizedResources localizedResources)
	{
		PlayerContainer container = this;
		this.host = player;
		this.owner = player;
		container.layout = new BoxLayout2((byte)16);

		MainPanel mainPanel = container.createMainPanel();
		mainPanel.setPreferredSize(-1, -100, true);
		container.add(mainPanel, -1);

		ScaleNumber progressBar = container.createOverlay();
		// Step and floor start at 0, and the bar holds the value 0.
		progressBar.setStep(0L, false).setFloor(0L, false).addValue(0L);
		progressBar.owner = progressBar;
		// Both owners are this container, which is also the Listener whose dispatch handles the
		// bar.
		progressBar.setOwners(container, container);
		container.add(progressBar, -1);
		this.progressBar = progressBar;

		ExtraData extraInfo = new ExtraData(container, layer, localizedResources);
		container.add(extraInfo, -1);

		// onShown runs only after all three children are added.
		mainPanel.onShown();
	}

	protected MainPanel createMainPanel()
	{
		return new MainPanel();
	}

	protected ScaleNumber createOverlay()
	{
		return new ColorMatcher();
	}

	public final boolean hasSavedState()
	{
		if(this.savedState > Integer.MIN_VALUE)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public final void resize(int preferredWidth, int preferredHeight)
	{
		this.setPreferredSize(preferredWidth, preferredHeight, false);
		// Clearing the saved width makes the next updateVisibility enter filling mode instead of
		// restoring.
		this.savedState = Integer.MIN_VALUE;
	}

	public void updateVisibility()
	{
		if(this.hasSavedState())
		{
			this.setPreferredSize(this.savedState, -100, false);
			this.savedState = Integer.MIN_VALUE;

			this.host.setPreferredSize(-100, -60, false);
			// This assumes the host's parent is a MainContainer whose parent is a MainScreen; any
			// other tree fails the casts.
			MainScreen screen = (MainScreen)((MainContainer)this.host.parent).parent;
			screen.getWorkspace().setPreferredSize(-1, -1, false);
			((MainContainer)this.host.parent).getHeaderPanel().setPreferredSize(-1, -1, false);

			this.host.view.setVisible(true);
		}
		else
		{
			// The current preferred width is saved so the restore branch can bring it back.
			this.savedState = this.prefWidth;

			this.setPreferredSize(-100, -100, false);
			this.host.setPreferredSize(-100, -100, false);
			MainScreen screen = (MainScreen)((MainContainer)this.host.parent).parent;
			screen.getWorkspace().setPreferredSize(0, 0, false);
			((MainContainer)this.host.parent).getHeaderPanel().setPreferredSize(0, 0, false);

			this.host.view.setVisible(false);
		}

		this.invalidate();

		// The waveform buffers are rebuilt after the size change only when the waveform is visible
		// and wave resizing is off.
		if(this.getMainLayer().getFirstLayer().visible && !WaveformEditor.isWaveResizeEnabled())
		{
			this.getMainLayer().getFirstLayer().rebuildBuffers();
		}
	}


	public MainPanel getMainLayer()
	{
		return (MainPanel)this.childAt(0);
	}

	public final ScaleNumber getBottomLayer()
	{
		return (ScaleNumber)this.childAt(1);
	}




	public final ExtraData getControlLayer()
	{
		return (ExtraData)this.childAt(2);
	}



	/** The widget of this container, the container itself. */
	public final PlayerContainer getWidget()
	{
		return this;
	}


	/**
	 * The track index chosen in the control toolbar's option whose command is code (315 video,
	 * 316 audio, 317 the other streams), or -1 while no such option is shown.
	 */
	public final int getIndex(int code)
	{
		// The result is -1 both when no option has that command and when its selection is null.
		int i = UiHelpers.indexOfItem(this.getControlLayer(), Integer.valueOf(code));
		Object selected = i < 0 ? null : ((ObjectListOption)this.getControlLayer().childAt(i)).getSelected();
		return selected == null ? -1 : ((Integer)selected).intValue();
	}

	/** The route of an effect preview's commands to the playback of the shown timeline. */
	public final Dispatcher dispatcher = new Dispatcher()
	{
		@Override
		public void dispatch(int event, Object clip, Object widget)
		{
			((MainContainer)host.parent).getStatusPanel().getTrack().getViewGroup().getActions().perform(event, (Environment)clip, (Widget)widget);
		}
	};

	public void dispatch(int index, ScaleNumber progressBar, PlayerContainer container)
	{
		((TimeField)container.getControlLayer().childAt(0)).setMillis(progressBar.value, false);

		// Index 0 only updates the time field; any other index also forwards the bar to the
		// current node.
		if(index != 0)
		{
			ExtraData controlLayer = this.getControlLayer();
			controlLayer.currentNode.handleCommand(-36, controlLayer, progressBar);
		}
	}

	@Override
	public final void dispatch(int index, Object node, Object context)
	{
		this.dispatch(index, (ScaleNumber)node, (PlayerContainer)context);
	}
}
