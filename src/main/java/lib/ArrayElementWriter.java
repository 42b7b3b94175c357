/*
 * Writes one array element per dispatch call to the DataWriter it was built with;
 * DataWriter.writeArray passes an instance to ArrayUtils.forEachElement for each array it encodes.
 */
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
		
		// Primitive elements go as they are, which is how DataReader fills a primitive array.
		if (clazz == byte.class) writer.write(((Byte) value).byteValue());
		else if (clazz == short.class) writer.writeShort(((Short) value).shortValue());
		else if (clazz == char.class) writer.writeChar(((Character) value).charValue());
		else if (clazz == int.class) writer.writeInt(((Integer) value).intValue());
		else if (clazz == long.class) writer.writeLong(((Long) value).longValue());
		else if (clazz == float.class) writer.writeFloat(((Float) value).floatValue());
		else if (clazz == double.class) writer.writeDouble(((Double) value).doubleValue());
		else writer.writeObject(value);
	}
}
