/*
 * Listener that ignores both event arguments on every dispatch and re-renders the effect preview.
 * It passes its stored effect as both first arguments to Effect.renderPreview, together with the
 * focus container, the settings node and the controller.
 */
package lib;

final class ActionRunner implements Listener {

    private Effect owner;

    private final FocusContainer context;

    private final Environment settings;

    private final MessageController sink;

    ActionRunner(Effect owner, FocusContainer context,
                 Environment settings, MessageController sink) {
        this.owner = owner;
        this.context = context;
        this.settings = settings;
        this.sink = sink;
    }

    @Override
    public final void dispatch(int i, Object a, Object b) {
        Action event = (Action) a;
        Object source = (Object) b;
        Effect.renderPreview(owner, owner, context, settings, sink);
    }
}
