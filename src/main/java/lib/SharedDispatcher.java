/*
 * Relays engine callbacks to every listener in SharedPlayer's current array, last first, and does
 * nothing while that array is null.
 */
package lib;

final class SharedDispatcher implements Listener {

	@Override
	public final void dispatch(int id, Object pos, Object time) {
		float[][] pcm=(float[][])pos;
		Integer ms=(Integer)time;
		Listener[] out;
		if((out=SharedPlayer.listeners)==null) return;
		for(int i=out.length;--i>=0;) out[i].dispatch(id, pcm,ms);
	}

}
