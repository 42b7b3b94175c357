package lib;

final class ArrayElementWriter implements Listener {
	private DataWriter writer;
	
	ArrayElementWriter(DataWriter writer) {
		this.writer = writer;
	}
	
	@Override
	public final void dispatch(int code, Object argumentA, Object argumentB) {
		final Class clazz = (Class) argumentA;
		final Object value = argumentB;
		
		writer.writeObject(value);
	}
}
