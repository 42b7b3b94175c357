package lib;

/**
 * Orders positions row by row: by y, then by x.
 */
final class CoordinatesComparator {

	private CoordinatesComparator() {
	}

	static int compareByPosition(Coordinates a, Coordinates b) {
		int r = Integer.compare(a.getY(), b.getY());
		return r != 0 ? r : Integer.compare(a.getX(), b.getX());
	}
}
