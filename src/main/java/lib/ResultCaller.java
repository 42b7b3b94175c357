package lib;

/**
 * The callback that answers: predicates, removal handlers and progress checks.
 */
public interface ResultCaller {
	public Object call(int code, Object a, Object b);
}
