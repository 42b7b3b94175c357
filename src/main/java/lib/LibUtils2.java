package lib;

import java.util.Iterator;

public abstract class LibUtils2 {

	/**
	 * For example, pos 100, 16 bits, 2 channels and 1000 ms give 400. The product is formed in long
	 * and truncated on division.
	 */
	public static int byteCount(int pos, int bitDepth, int channels, int ms) {
		int bytesPerSample=bitDepth/8;
		return (int)(((long)pos*bytesPerSample*channels*ms)/1000);
	}
	
	
	private static QueueList/*<Registrant>*/ registry=new QueueList();
	
	public static void register(Registrant o) {
		registry.offer2(o);
	}
	
	/**
	 * Finds the first entry whose name matches <code>query</code>.
	 * @param exampleOnly match mode: 0 name lacks query, 1 name contains query, 2 starts with it, 3 ends with it, otherwise equal to it
	 * @return first match, or null when there is none or the query is blank
	 */
	public static MediaEntry findByName(Iterable/*<MediaEntry>*/ in, String query,int exampleOnly) {
		if(CharScanner.isBlank(query)) return null;
		for(Iterator it=in.iterator();it.hasNext();) {
			// name must be non-null for every mode.
			MediaEntry next=(MediaEntry) it.next();
			boolean exit;
			String name=next.name;
			if(query!=null&&!query.isEmpty()) {
				switch(exampleOnly) {
					case 0:
						exit=!name.contains(query);
					break;case 1:
						exit=name.contains(query);
					break;case 2:
						exit=name.startsWith(query);
					break;case 3:
						exit=name.endsWith(query);
					break;default:
						exit=name.equals(query);
					break;
				}
			} else exit=false;
			// Returns the first entry, in iteration order, that satisfies the mode.
			if(exit) return next;
		}
		return null;
	}

}
