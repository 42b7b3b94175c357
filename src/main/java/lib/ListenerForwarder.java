/*
 * Relays each callback from the mix engine to every listener in AudioMixThread's shared map, first
 * casting the data to float channel arrays and the count to Integer.
 */
package lib;

final class ListenerForwarder implements Listener {

	private AudioMixThread owner;
	ListenerForwarder(AudioMixThread owner) {
		this.owner=owner;
	}

	@Override
	public final void dispatch(int id, Object pcmData, Object framesWritten) {
		float[][] p=(float[][])pcmData;
		Integer w=(Integer)framesWritten;
		try {	
			for(int i=0,s=AudioMixThread.sharedLoop.size();i<s;i++)
				((Listener)AudioMixThread.sharedLoop.valueAt(i)).dispatch(id,p,w);
		} catch(IndexOutOfBoundsException e) {}// the listener list may shrink while iterating
	}
}
