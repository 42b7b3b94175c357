package lib;

/**
 * Orders placed boxes by position, row first, then by size.
 */
final class PositionedItemComparator {

	private PositionedItemComparator() {
	}

	static int compareItems(PositionedItem a, PositionedItem b) {
		int r = CoordinatesComparator.compareByPosition(a, b);
		if (r == 0) r = Integer.compare(a.getWidth(), b.getWidth());
		return r != 0 ? r : Integer.compare(a.getHeight(), b.getHeight());
	}
}
