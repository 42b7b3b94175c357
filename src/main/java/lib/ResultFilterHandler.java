/*
 * Listener that reacts to two keys. The main key first saves the project to its current file. Both
 * keys then send the event's payload and Integer code to owner.onEvent as a Spacer action, and any
 * other key is ignored.
 */
package lib;

final class ResultFilterHandler implements Listener {

    private Project owner;

    private final String altKey;

    private final String key;

    private final ViewGroup session;

    ResultFilterHandler(Project owner, String key,
                        ViewGroup session, String altKey) {
        this.owner = owner;
        this.key = key;
        this.session = session;
        this.altKey = altKey;
    }

    @Override
    public final void dispatch(int i, Object a, Object b) {
        String key = (String) a;
        Pair commandEvent = (Pair) b;
        if (this.key.equals(key)) {
            owner.save(owner.file, false, session);
        } else if (!altKey.equals(key)) {
            return;
        }
        Action spacer = new Spacer();
        spacer.data = commandEvent.second;
        owner.onEvent(0, (Spacer) spacer, (Integer) commandEvent.first);
    }
}
