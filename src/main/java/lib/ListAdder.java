/*
 * Listener that appends each dispatched second argument to an ObjectList, letting Json collect
 * primitive array elements.
 */
package lib;

final class ListAdder implements Listener {
	private final ObjectList list;
	ListAdder(ObjectList list){this.list=list;}
	@Override
	public final void dispatch(int type,Object arg1,Object arg2){
		@SuppressWarnings("unchecked")
		Class<?> cls=(Class<?>)arg1;
		Object value=(Object)arg2;
		list.add(value);
	}
}
