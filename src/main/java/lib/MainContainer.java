package lib;

/**
 * Top page holding the audio panel, the video panel, a separator
 * and the status panel.
 */
public final class MainContainer
	extends FocusContainer
{

	/**
	 * Initializes the view.
	 */
	public MainContainer(LocalizedResources l, MessageController ctx)
	{
		// The getters below read children by index: audio 0, video 1, separator 2, status 3.
		// Changing the order of the addChild calls breaks them.
		layout = new BoxLayout2((byte) 16);

		AudioSettingsPanel audio = new AudioSettingsPanel(l, ctx);
		add(audio, -1);
		VideoPanel browser = new VideoPanel(l, ctx);
		browser.setPreferredSize(-100, -60, false);
		add(browser, -1);
		
		add(new Separator(2), -1);
		EditorScreen status = new EditorScreen(l, ctx);
		status.setPreferredSize(-100, -40, false);
		add(status, -1);

		ClipEditor workspace = new ClipEditor(l, ctx);
		workspace.panel.content = status.getTrack().getViewGroup();
		workspace.player = status.getTrack().getViewGroup();
		workspace.setPreferredSize(-100, 30, false);
		add(workspace, -1);
	}
	
	public final AudioSettingsPanel getAudioPanel()
	{
		return (AudioSettingsPanel) childAt(0);
	}

	public final VideoPanel getVideoPanel()
	{
		return (VideoPanel) childAt(1);
	}




	/** The page's content, this page itself. */
	public final MainContainer getContent()
	{
		return this;
	}


	/** The player below the video, whose progress bar spans the project. */
	public final PlayerContainer getScene()
	{
		return getVideoPanel().getDocument();
	}


	public final Separator getHeaderPanel()
	{
		return (Separator) childAt(2);
	}


	public final EditorScreen getStatusPanel()
	{
		return (EditorScreen) childAt(3);
	}

	/** The slot of the view that the timeline's player renders into. */
	public final FrameSlot getSlot()
	{
		return new FrameSlot(getStatusPanel().getTrack().getViewGroup().getActions().getView());
	}




	/** The clip editor, after the status panel. */
	public final ClipEditor getWorkspace()
	{
		return (ClipEditor) childAt(4);
	}
	
}
