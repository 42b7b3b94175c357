/*
 * Listener held with an Effect; its dispatch casts its arguments to a container node and a painter
 * and does nothing else.
 */
package lib;

final class NullVisitorA implements Listener {

    private Effect owner;

    NullVisitorA(Effect owner) {
        this.owner = owner;
    }

    @Override
    public final void dispatch(int subscript, Object a, Object b) {
        ContainerNode node = (ContainerNode) a;
        Painter maker = (Painter) b;
    }
}
