/*
 * Obtains fonts from the factories registered with BitmapFactory, trying them from last to first.
 * It returns the first non-null Font2, or throws UnsupportedOperationException when none supplies
 * one. Subclasses describe a font source through the abstract getters, and loadFrom hands such a
 * source to the factories.
 */
package lib;

public abstract class Loader2 {
	
	public static Font2 load(final String name, final boolean embolden, final String lang, final int numeral, final int abi) {
		ObjectList factories=BitmapFactory.providers();
		for(int i=factories.size;--i>=0;) {
			Font2 out;
			if((out=((Factory)factories.get(i)).createJob(name, embolden, lang,numeral,abi))==null) continue;
			return out;
		}
		throw new UnsupportedOperationException();
	}
	public static Font2 loadDefault() {
		return load(null, false,null,0,1);
	}
	public static Font2 loadFrom(Loader2 o, final int numeral, final int abi) {
		ObjectList factories=BitmapFactory.providers();
		for(int i=factories.size;--i>=0;) {
			Font2 out;
			if((out=((Factory)factories.get(i)).createJobFromSource(o,numeral,abi))==null) continue;
			return out;
		}
		throw new UnsupportedOperationException();
	}
	
	public abstract String[] getNames();
	public abstract Object getSource();
	public abstract String getExtension();
	public abstract int getCount();
	public abstract int getSize();
	
}
