package lib;

/**
 * Hands out consecutive ids from 0; emptying ids (ids.size = 0) starts again from 0.
 */
final class IdPool {
	final IntList ids = new IntList();

	IdPool() {
	}

	int nextId() {
		int id = ids.size;
		ids.add(id);
		return id;
	}
}
