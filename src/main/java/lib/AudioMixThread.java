/*
 * Runs a background mixer. While the thread runs, each pass pulls up to half a second of samples
 * from every registered PooledWriter and sums them into one set of channel arrays, weighted by
 * each writer's gain. It writes the result to a PacedWriter opened in the constructor, then sleeps
 * 2 ms. start and stop bring that writer up or down before the thread itself. A static listener
 * map keyed by writer is read by ListenerForwarder.
 */
package lib;

import java.util.Arrays;

public class AudioMixThread extends ServiceThread {
	final PacedWriter engine;

	static ArrayMap sharedLoop=new ArrayMap(-1,new HashCodeComparator());
	
	/**
	 * A null listener drops the writer's entry from the shared map; any other listener is stored
	 * for it with patch.
	 */
	static void attachListener(PooledWriter buf, Listener cmp) {
		if(cmp==null) sharedLoop.remove(buf);
		else sharedLoop.patch(buf,cmp);
	}
	
	@Override
	public final String threadName() {
		return AudioMixThread.class.getSimpleName();
	}

	@Override
	public final void start(int priority, boolean daemon) {
		engine.start();
		super.start(priority, daemon);
	}

	@Override
	public final boolean stop(boolean force) {
		engine.shutdown();
		return super.stop(force);
	}

	@Override
	public void run() {
		try {
			while(isRunning()) {
				mixFrames(pendingFrames,tempFrames);
				Thread.sleep(2L);
			}
		} catch(InterruptedException e) {}
	}

	final ObjectList buffers=new ObjectList();
	final int halfWindow;

	public AudioMixThread(Descriptor cfg, AudioFormat format) {
		// Only 32-bit formats are accepted, and the exception message is the rejected depth.
		if(format.bitDepth!=32) throw new IllegalArgumentException(String.valueOf(format.bitDepth));	
		engine=BlockWriter.openStream(cfg, format, true, 500d,200);
		halfWindow=format.sampleRate/2; // half a second of samples
		engine.setListener(new ListenerForwarder(this));
		pendingFrames=new float[format.channels][];
		tempFrames=new float[pendingFrames.length];
	}

	private final float[][] pendingFrames;
	private final float[] tempFrames;
	
	// mixes all buffers with data into out, weighted by their gain, and writes the result
	private void mixFrames(float[][] out,final float[] weightBuffer) {
		// Channel weight totals start from zero on each pass; each writer that filled data adds
		// its weights under the lock, and normalize later uses these totals.
		Arrays.fill(weightBuffer, 0.0f);
		float[][][] data;
		IntObjectMap[] weights;
		synchronized (buffers) {
			weights=new IntObjectMap[(data=new float[buffers.size()][][]).length];
			for(int i=data.length;--i>=0;) {
				PooledWriter buf=(PooledWriter)buffers.get(i);
				data[i]=new float[buf.frameCount()][]; // generate per-channel views
				if (buf.fill(data[i],halfWindow)!=0) {
					weights[i]=WeightedBuffer.makeWeights(data[i].length,out.length,buf.gain);
					WeightedBuffer.addInto(weightBuffer,weights[i]);
				}
			}
		}
		// hi becomes the longest channel array found; lengths 80 and 120 give 120 samples per
		// output channel. Zero means no writer filled anything, so nothing is written.
		int hi=0;
		for(int i=out.length;--i>=0;) {
			for(int j=data.length;--j>=0&&data[j].length>i;)
				hi=MathUtil.max(hi,data[j][i].length);
		}
		if(hi==0) return;
		for(int i=out.length;--i>=0;) out[i]=new float[hi];
		for(int i=data.length;--i>=0;) {
			IntObjectMap w = weights[i];
			if(w!=null) {
				WeightedBuffer.normalize(w,w,weightBuffer);
				WeightedBuffer.accumulate(data[i],w,out);
			}
		}
		engine.write(out);
	}
}
