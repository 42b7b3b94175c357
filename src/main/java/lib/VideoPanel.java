package lib;

/**
 * The video page of the main screen: the video layer as view, above the player container with its
 * controls.
 */
public final class VideoPanel extends FocusContainer {
    public final Layer view = new Layer();
    /** The player view popped out of this panel; its content is null while none is out. */
    public final SavedState savedState = new SavedState();
    /** The track views registered with this editor. */
    public final ObjectList trackViews = new ObjectList();
    private final VideoOptions options = new VideoOptions();
    /** The player's panel, which makes the preview views. */
    public final MainPanel frameSource;

    public VideoPanel(LocalizedResources l, MessageController ctx) {
        layout = new BoxLayout2((byte) 16);
        // The view takes no height, so the player fills the panel, in full view too.
        view.setPreferredSize(-100, 0, false);
        add(view, -1);
        add(new PlayerContainer(this, view, l), -1);
        frameSource = getDocument().getMainLayer();
        // An effect previewed on the player reaches the controller through this dialog.
        getDocument().dispatcher.shown = new ShownHandler(ctx, null);
    }

    /** The player container below the view. */
    public final PlayerContainer getDocument() {
        return (PlayerContainer) childAt(1);
    }


    /** The widget of this panel, the panel itself. */
    public final VideoPanel getWidget() {
        return this;
    }



    /** The audio panel of the page that holds this panel. */
    public final AudioSettingsPanel getAudioPanel() {
        return ((MainContainer) parent).getAudioPanel();
    }

    public final VideoOptions getOptions() {
        return options;
    }
}
