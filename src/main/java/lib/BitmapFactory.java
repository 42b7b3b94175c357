/*
 * Keeps a static registry of Factory objects and answers each creation or loading request by
 * asking them in turn. The first non-null result is returned, and UnsupportedOperationException is
 * thrown when none answers. register skips factories that are not ready and those already present.
 * Subclasses supply fromPixels, while copyOf builds on create and drawImage.
 */
package lib;

import java.io.File;

/**
 * Image surface base with static lookups over the registered factories.
 */
public abstract class BitmapFactory extends PixelSource {
	
	private static ObjectList factories=new ObjectList();
	
	public static void register(Factory f) {
		if(f.isReady() && !factories.contains(f))
			factories.append(f);
	}
	
	static final ObjectList/*<Factory>*/ providers() {
		return factories;
	}

	
	public static Resource decode(Object o) {
		// Iterating from the end lets the most recently registered factory answer first.
		for(int i=factories.size;--i>=0;) {
			Resource out;
			if((out=((Factory)factories.get(i)).createResource(o))==null) continue;
			return out;
		}
		throw new UnsupportedOperationException();
	}
	
	public static BitmapFactory create(int w, int h, int bd, boolean equilibrium) {
		for(int i=factories.size;--i>=0;) {
			BitmapFactory out;
			if((out=((Factory)factories.get(i)).createSurface(w,h,bd,equilibrium))==null) continue;
			return out;
		}
		throw new UnsupportedOperationException(BitmapFactory.class.getSimpleName());
	}

	public static PixelSource createPixels(int w, int h, int bd, MainWindow canvas) {
		for(int i=factories.size;--i>=0;) {
			PixelSource out;
			if((out=((Factory)factories.get(i)).createTarget(w,h,bd,canvas))==null) continue;
			return out;
		}
		throw new UnsupportedOperationException();
	}
	
	public static Bitmap fromName(String body) {
		for(int i=factories.size;--i>=0;) {
			Bitmap out;
			if((out=((Factory)factories.get(i)).openStream(body))==null) continue;
			return out;
		}
		throw new UnsupportedOperationException();

	}

	public static Bitmap fromFile(File f) {
		for(int i=factories.size;--i>=0;) {
			Bitmap out;
			if((out=((Factory)factories.get(i)).openFile(f))==null) continue;
			return out;
		}
		throw new UnsupportedOperationException();
	}

	public static BitmapFactory copyOf(BitmapFactory o, int bd, boolean sz) {
		BitmapFactory out=create(o.width(),o.height(),bd,sz);
		// Draws the source at the origin on the new surface's canvas, then resets that canvas.
		out.getFormat().drawImage(o,0,0).reset();
		return out;
	}
	
	@Override
	public boolean isAnimated() {
		return super.isAnimated();
	}

	public abstract Bitmap fromPixels(int[] pixels, int offset, int pos,int pos2,int aw,int skip);
	
	public final Bitmap fromArray(int[] pixels) {
		// Covers the whole surface: width() goes in as offset and aw, height() as skip, and both
		// positions are zero.
		return fromPixels(pixels,width(),0,0,width(),height());
	}
	
}
