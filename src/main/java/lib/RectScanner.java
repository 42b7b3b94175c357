package lib;

public final class RectScanner {
  // walks in from each side of the rectangle, row by row and then column
  // by column, until the callback returns true
  public static void scanBorders(int stride, int minX, int minY, int maxX,
				 int maxY, ResultCaller callback) {
    // The same point is reused for every call.
    IntPoint point = new IntPoint();
    int rowOffset = minY * stride;
    for (int y = minY; y <= maxY; y++) {
      int x;
      for (x = minX;
	   x <= maxX
	     && (!((Boolean) callback.call(8, point.set(x, y),
				     rowOffset)).booleanValue());
	   x++) {
	/* empty */
      }
      // The pre-decrement makes the scan from the right start at maxX - 1.
      if (x != maxX) {
	for (x = maxX;
	     --x >= minX
	       && (!(((Boolean) callback.call(4, point.set(x, y), rowOffset))
		       .booleanValue()));
	     /* empty */
	     ) {
	  /* empty */
	}
      }
      rowOffset += stride;
    }
    for (int x = minX; x <= maxX; x++) {
      int y = minY;
      int offset = minY * stride;
      // The scan from the top stops before maxY, and the scan from the bottom starts at maxY - 1.
      while (y < maxY
	     && !(((Boolean) callback.call(2, point.set(x, y), offset))
		    .booleanValue())) {
	offset += stride;
	y++;
      }
      if (y != maxY) {
	int lowerY = maxY;
	for (offset = maxY * stride; --lowerY >= minY;
	     offset -= stride) {
	  if (((Boolean) callback.call(1, point.set(x, lowerY), offset))
		.booleanValue())
	    break;
	}
      }
    }
  }
}
