package lib;

/**
 * Font and text measuring operations of a drawing surface.
 */
public interface Renderer {

	
	/**
	 * measure covers len chars of str starting at off.
	 */
	public GraphicsCanvas useFont(Font2 metrics);
	
	public abstract GraphicsCanvas setTracking(float scale);
	public abstract int getWidth();
	public abstract int getHeight3();
	public abstract int measure(char[] str,int off,int len);
	public abstract int measureText(String st);
	public abstract int charWidth2(char str);

}
