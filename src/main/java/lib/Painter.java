/*
 * Holds a translation offset in the public x and y fields and leaves most drawing, clip, state and
 * font operations abstract, each returning a GraphicsCanvas for chaining. The few concrete methods
 * build on abstract ones: drawCircle makes two drawLine calls, the colour overload of fillRect
 * sets the colour first, and useFont forwards to setFont.
 */
package lib;

/**
 * Base of the drawing surfaces: an offset plus shape, image and text drawing operations.
 */
public abstract class Painter implements Renderer {
	
	public double x=0;
	public double y=0;
	
	public abstract GraphicsCanvas restoreState(CanvasState out);
	public abstract CanvasState getState();
	
	public abstract void reset();
	
	public abstract boolean hitClip(int x, int y,int x0,int y0);
	
	/**
	 * Offsets add up instead of replacing each other: translate(3, 4) then translate(1, -2) leaves
	 * x at 4 and y at 2.
	 */
	public Painter translate(double x, double y) {
		this.x+=x;
		this.y+=y;
		return this;
	}
	
	public abstract void moveTo(int nx0, int ny0);
	public abstract int getColor();
	
	public abstract GraphicsCanvas rotate(double dx,double dy,double off);
	public abstract GraphicsCanvas setClip(MergingRectList list);
	public abstract GraphicsCanvas applyCommands(CommandList list);
	public abstract GraphicsCanvas setScale(float x,float y);
	public abstract GraphicsCanvas setColor(int val);
	public abstract GraphicsCanvas setStrokeWidth(int i);
	public abstract GraphicsCanvas clearRect(int x,int y, int gw, int gh, int table);
	public abstract GraphicsCanvas drawLine(int x1, int y1, int x2, int y2);
	// draws a horizontal and a vertical line of half length rc through (xa, ya)
	public final GraphicsCanvas drawCircle(int xa, int ya, int rc) {
		// For example, (10, 10) with rc 5 draws from (5, 10) to (15, 10) and from (10, 5) to (10,
		// 15).
		drawLine(xa-rc,ya,xa+rc,ya);
		return drawLine(xa,ya-rc,xa,ya+rc);
	}

	public abstract GraphicsCanvas drawRect(int x, int y, int x1, int y2);
	public abstract GraphicsCanvas fillRect(int x, int y, int x1, int y2);

	/** Fills the rectangle with the given ARGB colour, which stays the current colour. */
	public final GraphicsCanvas fillRect(int color, int x, int y, int w, int h) {
		// setColor returns the canvas, so the four-argument fillRect is called on that canvas
		// rather than on this Painter.
		return setColor(color).fillRect(x, y, w, h);
	}
	
	public abstract GraphicsCanvas drawRoundRect(int x, int y,  int gw, int gh, int black, int off5);
	public abstract GraphicsCanvas drawEllipse(int x, int y, int x2, int y2);
	
	// image ops
	public abstract GraphicsCanvas fillPolygon(int lib[], int[] off);
	public abstract GraphicsCanvas fillPath(PathBuilder path, int x, int y);
	public abstract GraphicsCanvas drawImage(Resource o, int r, int p, int w0, int h0, int ci, int x0, int w2, int y0);
	public abstract GraphicsCanvas drawImage(Resource o, int i, int i2);
	
	// text ops
	public abstract GraphicsCanvas setFont(Font2 abi);
	@Override
	public GraphicsCanvas useFont(Font2 abi) {return setFont(abi);}
	public abstract GraphicsCanvas drawChars(char[] str, int off, int off2, int i0, int i1);
	public abstract GraphicsCanvas drawText(String cr, float x, float y);
	public abstract GraphicsCanvas drawOutlineText(String cr, float x0, float y0);

	public abstract GraphicsCanvas setHint(int off_or_line);
}
