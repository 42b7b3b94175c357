/*
 * All instances share one static engine and configuration. Only the instance held in active
 * reaches the engine, so volume, drain, clear, pause, resume and writes from any other instance
 * are dropped or just stored. open keeps the running engine when the descriptor and format match;
 * otherwise it shuts the engine down and opens a new one. setEnabled hands the engine over,
 * clearing it and applying the new owner's volume.
 */
package lib;

/**
 * Audio output sharing one static engine; only the active instance forwards to it.
 */
public final class SharedPlayer extends BlockWriter {
	private float volume=1.0f;
	private static SharedPlayer active;
	
	private static PacedWriter engine;
	private static Descriptor cfg;
	
	public static void open(final Descriptor cfg, AudioFormat format) {		
		final SharedPlayer existing=active;
		if(engine!=null) {
			// Reuse needs an equal descriptor, no pacing, and matching rate, bit depth (bytes per
			// sample times 8, so 4 gives 32) and channel count.
			if(cfg.equals(SharedPlayer.cfg)&&!engine.needsPacing() && ((BlockWriter)engine).sampleRate==format.sampleRate 
					&& engine.bytesPerSample<<3==format.bitDepth && engine.frameCount()==format.channels) return;
			active=null; //new configuration requested, must close
			engine.shutdown();
			engine=null;
		}
		SharedPlayer.cfg=cfg;
		engine=BlockWriter.openStream(cfg, format, false, 1000,1000);
		engine.setListener(new SharedDispatcher());
		engine.start();
		// The previously active instance is restored after reopening, because active was cleared
		// above.
		active=existing;
	}
	
	public static void close() {
		if(engine==null) return;
		engine.shutdown();
		engine=null;
	}


	public SharedPlayer(AudioFormat format) {
		super(format);
		// The first instance created while none is active takes over the engine.
		if(active==null) active=this;
	}

	@Override
	public final void setEnabled(boolean visible) {
		if(visible)
			 {if(active!=this) {
				if(engine!=null) {
					engine.clear();
					engine.setVolume(volume);
				}
				active=this;}
			}
		else if(active==this) {
			if(engine!=null) engine.clear();
			active=null;
		}
	}

	@Override
	public final void setVolume(float f) {
		volume=f;
		if(engine==null) return;
		if(active==this) {
			engine.setVolume(f);
		}
	}
	
	@Override
	public final void drain() {
		if(engine==null) return;
		if(active==this) {
			engine.drain();
		}
	}
	
	@Override
	public final void clear() {
		if(engine==null) return;
		if(active==this) {
			engine.clear();
		}
	}
	
	@Override
	public final synchronized void start() { }

	@Override
	public final synchronized void shutdown()  { }
	
	@Override
	public final void writeBytes(byte[] data, int w0) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public final void write(float[][] data, int off, int len, int w0) {
		if(engine==null) return;
		if(active!=this) return;
		engine.write(data, off, len, w0);
	}
	
	@Override
	public final void write(float[][] data) {
		super.write(data);
	}
	
	@Override
	public final boolean needsPacing() {
		return engine.needsPacing();
	}

	@Override
	public final void onPause() {
		if(engine==null) return;
		if(active==this) {
			engine.onPause();
		}
	}
	
	@Override
	public final void onResume() {
		if(engine==null) return;
		if(active==this) {
			engine.onResume();
		}
	}
	
	@Override
	public final void setListener(Listener cmp) {
		listenerList.putPair(this, cmp);
		// Listener values from the per-instance map are copied into a fresh array that
		// SharedDispatcher reads.
		Listener[] result=new Listener[listenerList.size()];
		listenerList.toArray3(result);
		listeners=result;
	}
	
	static ObjectMap listenerList=new ObjectMap();
	static Listener[] listeners=null;

}
