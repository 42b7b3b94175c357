/*
 * MainPanel keeps exactly two children: a WaveformEditor at index 0 and a second layer at index 1.
 * showScene makes one child visible and enabled and hides the other. create swaps the second layer
 * for a new View's renderer. The background layer is an FpsOverlay when the app setting
 * video_show_fps is true, and a plain ContainerNode otherwise.
 */
package lib;

public class MainPanel extends FocusContainer
{
	public MainPanel()
	{
		this.layout = new BoxLayout();
		this.setupLayers();
	}

	public void setupLayers()
	{
		WaveformEditor mPanel = new WaveformEditor();
		mPanel.setPreferredSize(-100, -100, false);
		this.add(mPanel, -1);

		// The layer is added at index 1, and showing it hides the waveform editor that was just
		// added.
		this.showScene(this.createLayer());
	}

	public void onShown()
	{
	}

	protected static boolean shouldShowFps()
	{
		// A missing key gives FALSE, so no FPS overlay is shown.
		Object result = JsonConfigLoader.lookupOrDefault("app", "video_show_fps", Boolean.FALSE);
		return ((Boolean)result).booleanValue();
	}

	protected ContainerNode createBackground()
	{
		if(shouldShowFps())
		{
			return new FpsOverlay();
		}
		else
		{
			return new ContainerNode();
		}
	}

	public ContainerNode createLayer()
	{
		ContainerNode n = this.createBackground();
		n.setPreferredSize(-100, -100, true);
		n.style.setNormalColors(0, -16777216);
		this.add(n, -1);
		return n;
	}

	/** A new preview view, whose layer takes the place of the background layer at index 1. */
	public final View create()
	{
		View view = new View();
		view.renderer.setPreferredSize(-100, -100, true);
		// Removing index 1 first keeps the panel at two children, so the new renderer lands at
		// index 1 as well.
		this.removeAt(1);
		this.add(view.renderer, -1);
		this.showScene(view.renderer);
		this.invalidate();
		return view;
	}

	public final void showScene(ToggleWidget scene)
	{
		scene.setEnabled(true, false, false).setVisible(true);

		// Any scene other than child 0 is treated as child 1, so child 0 gets hidden.
		if(scene == this.childAt(0))
		{
			this.childAt(1).setEnabled(false, false, false).setVisible(false);
		}
		else
		{
			this.childAt(0).setEnabled(false, false, false).setVisible(false);
		}

		if(this.getParentScene() == null || this.getParentScene().getBottomLayer() == null)
		{
		}
		else
		{
			// Only a non-waveform scene sets padding on the parent's progress bar, and only when
			// both the parent and its bar exist.
			if(scene instanceof WaveformEditor == false)
			{
				this.getParentScene().getBottomLayer().style.setPadding(-1, -1, 4, 4, true);
			}

		}
	}

	public PlayerContainer getParentScene()
	{
		return (PlayerContainer)this.parent;
	}

	public final ContainerNode getSecondLayer()
	{
		return (ContainerNode)this.childAt(1);
	}

	public final WaveformEditor getFirstLayer()
	{
		return (WaveformEditor)this.childAt(0);
	}
}
