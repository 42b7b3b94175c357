/*
 * Encodes values in the tagged binary format that DataReader.readObject decodes, while acting as a
 * ByteSink that forwards raw writes to the public sink. writeObject picks a one-byte tag from the
 * value's runtime class and calls the matching writer, which recurses into writeObject for nested
 * values. A null value is written as tag 0, and a null string or container as a count of -1.
 * Fixed-width values are staged in the shared scratch buffer, and arrays go through writeArray,
 * which hands each element to an ArrayElementWriter bound to this writer.
 */
package lib;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;

public final class DataWriter extends ByteSink {
	public final ByteSink sink;
	private final byte[] scratch = new byte[8];

	public DataWriter(OutputStream out) {
		sink = new OutputStreamSink(out);
	}

	public DataWriter(ByteSink out) {
		sink = out;
	}

	@Override
	public final void write(int value) {
		sink.write(value);
	}

	@Override
	public final void write(byte[] buffer) throws IOException {
		sink.write(buffer);
	}

	@Override
	public final void write(byte[] buffer, int source, int destination) {
		sink.write(buffer, source, destination);
	}
	
	@Override
	public final void flush() {
		sink.flush();
	}
	
	@Override
	public final void close() {
		sink.close();
	}
	
	public final DataWriter writeBoolean(boolean value) {
		// DataReader.readBoolean treats only 1 as true.
		write(value ? 1 : 0);
		return this;
	}

	DataWriter writeChar(char value) {
		// High byte first: 'A' (0x0041) goes out as 0x00 then 0x41, the order DataReader.readChar
		// puts back together.
		scratch[0] = (byte) (value >>> 8);
		scratch[1] = (byte) value;
		write(scratch, 0, 2);
		return this;
	}
	
	DataWriter writeShort(short value) {
		ByteCodec.writeBytes(value, 2, scratch, 0);
		write(scratch, 0, 2);
		return this;
	}

	public final DataWriter writeInt(int value) {
		ByteCodec.packInt(value, scratch);
		write(scratch, 0, 4);
		return this;
	}

	public final DataWriter writeLong(long value) {
		ByteCodec.packLong(value, scratch);
		write(scratch, 0, 8);
		return this;
	}

	public final DataWriter writeFloat(float value) {
		// ByteBuffer's default big-endian order puts the float's four bytes at the front of
		// scratch, and only those four are sent.
		ByteBuffer.wrap(scratch, 0, scratch.length).putFloat(value).array();
		write(scratch, 0, 4);
		return this;
	}

	public final DataWriter writeDouble(double value) {
		ByteBuffer.wrap(scratch, 0, scratch.length).putDouble(value).array();
		write(scratch, 0, 8);
		return this;
	}

	private DataWriter writeCharArray(char[] object) {
		if (object != null) {
			writeInt(object.length);
			// Chars go out from the last index down and the reader fills from the end, so the
			// order survives; "ab" is sent as length 2, 'b', 'a'.
			for (int index = object.length; --index >= 0;) {
				writeChar(object[index]);
			}
		} else {
			writeInt(-1);
		}

		return this;
	}

	public final DataWriter writeShortArray(short[] object) {
		if (object != null) {
			writeInt(object.length);
			for (int index = object.length; --index >= 0;) {
				writeShort(object[index]);
			}
		} else {
			writeInt(-1);
		}

		return this;
	}
	
	public final DataWriter writeIntArray(int[] object, int length) {
		// Only the first length elements are sent, so a backing array longer than the logical
		// size, such as IntList.data, is trimmed; this method writes no null marker.
		writeInt(length);
		for (int index = length; --index >= 0;) {
			writeInt(object[index]);
		}

		return this;
	}
	
	public final DataWriter writeString(String value) {
		// DataReader.readString turns the -1 count back into null.
		if (value == null) {
			writeInt(-1);
		} else {
			writeCharArray(value.toCharArray());
		}
		
		return this;
	}
	
	private DataWriter writeElement(Coordinates value) {
		final PositionedItem item;
		
		if (value == null) {
			write(0);
		} else {
			// A PositionedItem gets tag 2 plus width and height and is read back as an IntRect;
			// other coordinates get tag 1 with x and y only and are read back as an IntPoint.
			if (value instanceof PositionedItem) {
				item = (PositionedItem) value;
				write(2);
				writeInt(item.getX());
				writeInt(item.getY());
				writeInt(item.getWidth());
				writeInt(item.getHeight());
			} else {
				write(1);
				writeInt(value.getX());
				writeInt(value.getY());
			}
		}
		
		return this;
	}
	
	public final DataWriter writePoint(IntSize value) {
		if (value == null) {
			writeBoolean(false);
		} else {
			writeBoolean(true);
			writeInt(value.width);
			writeInt(value.height);
		}
		
		return this;
	}
	
	private DataWriter writeShape(Region value) {
		if (value != null) {
			// The count comes from value.size() and the elements from segments, written from the
			// last index down.
			writeInt(value.size());
			for (int index = value.size(); --index >= 0;) {
				writeElement((Coordinates) value.segments.get(index));
			}
		} else {
			writeInt(-1);
		}
		
		return this;
	}
	
	public final DataWriter writeTable(JsonObject object) {
		final Iterator iterator;
		String name;
		
		if (object == null) {
			writeInt(-1);
			return this;
		}
		
		// Each key goes out as an untagged string and each value as a tagged object, which is the
		// layout DataReader.readTable expects.
		writeInt(object.size());
		iterator = object.asIterable().iterator();
		while (iterator.hasNext()) {
			writeString(name = (String) iterator.next());
			writeObject(object.get(name));
		}
		
		return this;
	}
	
	private DataWriter writeList(JsonArray object) {
		if (object == null) {
			writeInt(-1);
			return this;
		}
		
		writeInt(object.size());
		// Items go out in index order, and the reader appends them in the same order.
		for (int index = 0, length = object.size(); index < length; ++index) {
			writeObject(object.getItem(index));
		}
		
		return this;
	}
	
	public final DataWriter writeSequence(ObjectList list) {
		if (list == null) {
			writeInt(-1);
			return this;
		}
		
		writeInt(list.size());
		for (int index = 0, length = list.size(); index < length; ++index) {
			writeObject(list.get(index));
		}

		return this;
	}
	
	private DataWriter writeCollection(ConcurrentDeque deque) {
		final Iterator iterator;
		
		if (deque == null) {
			writeInt(-1);
			return this;
		}
		
		writeInt(deque.size());
		// Elements are sent in the deque's iteration order.
		iterator = deque.asIterable().iterator();
		while (iterator.hasNext()) {
			writeObject(iterator.next());
		}
		
		return this;
	}

	public final DataWriter writeObjectMap(ObjectMap hashMap) {
		final Iterator iterator;
		Map.Entry entry;
		
		if (hashMap == null) {
			writeInt(-1);
			return this;
		}

		// writeObject has already sent the mapType byte; here come the count and then each key
		// followed by its value.
		writeInt(hashMap.size());
		iterator = hashMap.entrySet().iterator();
		while (iterator.hasNext()) {
			entry = (Map.Entry) iterator.next();
			writeObject(entry.getKey());
			writeObject(entry.getValue());
		}

		return this;
	}
	
	public final DataWriter writeBiMap(Graph map) {
		if (map == null) {
			writeInt(-1);
			return this;
		}
		// Only sorted maps are encoded; any other map throws UnsupportedOperationException.
		if (!map.isSorted()) {
			throw new UnsupportedOperationException();
		}
		
		writeInt(map.size());
		// map.count() fills the slot that DataReader.readBiMap uses to build a new ArrayMap; the
		// pairs then go out from the last index down.
		writeInt(map.count());
		for (int index = map.size(); --index >= 0; ) {
			writeObject(map.elementAt(index));
			writeObject(map.valueAt(index));
		}
		
		return this;
	}
	
	private DataWriter writeEntries(ListMap map) {
		final Iterator iterator;
		Pair pair;
		
		if (map == null) {
			writeInt(-1);
			return this;
		}
		
		writeInt(map.size());
		iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			// Each entry is cast to OrderedPair, so the entry set must yield that type; first is
			// written as the key and second as the value.
			pair = (OrderedPair) iterator.next();
			writeObject(pair.first);
			writeObject(pair.second);
		}
		
		return this;
	}
	
	private DataWriter writeMap(Map map) {
		final Iterator iterator;
		Map.Entry entry;
		
		if (map == null) {
			writeInt(-1);
			return this;
		}
		
		// Any Map not matched by an earlier branch of writeObject ends up here and is read back as
		// a HashMap.
		writeInt(map.size());
		iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			entry = (Map.Entry) iterator.next();
			writeObject(entry.getKey());
			writeObject(entry.getValue());
		}
		
		return this;
	}

	private void writeArray(Class clazz, Object value) {
		// These codes must match DataReader.readObject's array branch: 2 to 8 for the primitives
		// and 0 for everything else, boolean included.
		if (byte.class == clazz) {
			write(2);
		} else if (short.class == clazz) {
			write(3);
		} else if (char.class == clazz) {
			write(4);
		} else if (int.class == clazz) {
			write(5);
		} else if (long.class == clazz) {
			write(6);
		} else if (float.class == clazz) {
			write(7);
		} else if (double.class == clazz) {
			write(8);
		} else {
			write(0);
		}

		int length = Array.getLength(value);
		writeInt(length);
		// ArrayElementWriter writes primitive elements raw and every other element as a tagged
		// object.
		ArrayUtils.forEachElement(value, length, 0, new ArrayElementWriter(this));
	}
	
	public final DataWriter writeObject(Object object) {
		final Class clazz;
		final Pair pair;
		final Triple triple;
		
		if (object == null) {
			write(0);
			return this;
		}
		
		// Branch order matters: arrays are tested first, Coordinates is tested by instanceof ahead
		// of IntSize and Region, and OrderedPair is tested before Pair, so OrderedPair values,
		// which are also Pairs, keep tag 15 or 16 instead of 14.
		if ((clazz = object.getClass()).isArray()) {
			write(1);
			writeArray(clazz.getComponentType(), object);
		} else if (clazz == byte.class || clazz == Byte.class) {
			write(2);
			write(((Byte) object).byteValue());
		} else if (clazz == short.class || clazz == Short.class) {
			write(3);
			writeShort(((Short) object).shortValue());
		} else if (clazz == char.class || clazz == Character.class) {
			write(4);
			writeChar(((Character) object).charValue());
		} else if (clazz == int.class || clazz == Integer.class) {
			write(5);
			writeInt(((Integer) object).intValue());
		} else if (clazz == long.class || clazz == Long.class) {
			write(6);
			writeLong(((Long) object).longValue());
		} else if (clazz == float.class || clazz == Float.class) {
			write(7);
			writeFloat(((Float) object).floatValue());
		} else if (clazz == double.class || clazz == Double.class) {
			write(8);
			writeDouble(((Double) object).doubleValue());
		} else if (clazz == String.class) {
			write(9);
			writeString((String) object);
		} else if (object instanceof Coordinates) {
			write(10);
			writeElement((Coordinates) object);
		} else if (clazz == IntSize.class) {
			write(11);
			writePoint((IntSize) object);
		} else if (clazz == Region.class) {
			write(12);
			writeShape((Region) object);
		} else if (clazz == boolean.class || clazz == Boolean.class) {
			write(13);
			writeBoolean(((Boolean) object).booleanValue());
		} else if (object instanceof OrderedPair) {
			// Triple is tested inside the OrderedPair branch, and a Quadruple is refused with its
			// class name because the reader has no tag for four elements.
			if (object instanceof Triple) {
				if (object instanceof Quadruple) {
					throw new UnsupportedOperationException(object.getClass().getName());
				}

				write(16);
				triple = (Triple) object;
				writeObject(triple.first);
				writeObject(triple.second);
				writeObject(triple.third);
			} else {
				write(15);
				pair = (OrderedPair) object;
				writeObject(pair.first);
				writeObject(pair.second);
			}
		} else if (object instanceof Pair) {
			write(14);
			pair = (Pair) object;
			writeObject(pair.first);
			writeObject(pair.second);
		} else if (ObjectList.class.isAssignableFrom(clazz)) {
			write(21);
			writeSequence((ObjectList) object);
		} else if (clazz == QueueList.class) {
			write(22);
			writeCollection((ConcurrentDeque) object);
		} else if (clazz == JsonObject.class) {
			write(23);
			writeTable((JsonObject) object);
		} else if (clazz == JsonArray.class) {
			write(24);
			writeList((JsonArray) object);
		} else if (clazz == ObjectMap.class) {
			write(31);
			// DataReader passes this byte to the ObjectMap constructor.
			write(((ObjectMap) object).mapType);
			writeObjectMap((ObjectMap) object);
		} else if (clazz == ArrayMap.class) {
			write(32);
			writeBiMap((ArrayMap) object);
		} else if (clazz == ListMap.class) {
			write(33);
			writeEntries((ListMap) object);
		} else if (Map.class.isAssignableFrom(clazz)) {
			write(34);
			writeMap((Map) object);
		} else if (clazz == File.class) {
			write(35);
			// A file is stored as its absolute path, so a relative File comes back as an absolute
			// one.
			writeString(((File) object).getAbsolutePath());
		} else if (clazz == ChunkedMap.class) {
			write(36);
			ChunkedMap.writeTo((ChunkedMap) object, this);
		} else if (clazz == IntList.class) {
			write(37);
			writeIntArray(((IntList) object).data, ((IntList) object).size);
		} else if (clazz == IntObjectMap.class) {
			write(38);
			// Entries go out from the highest index down as an int key and a tagged value;
			// DataReader fills its arrays from the end, so each entry keeps its original index.
			writeInt(((IntObjectMap) object).size);
			for (int index = ((IntObjectMap) object).size; --index >= 0;) {
				writeInt(((IntObjectMap) object).keys[index]);
				writeObject(((IntObjectMap) object).values[index]);
			}
		} else if (clazz == ChunkedIntObjectMap.class) {
			write(39);
			ChunkedIntObjectMap.writeTo((ChunkedIntObjectMap) object, this);
		} else if (clazz == IntIntMap.class) {
			write(40);
			writeInt(((IntIntMap) object).size);
			for (int index = ((IntIntMap) object).size; --index >= 0;) {
				writeInt(((IntIntMap) object).keys[index]);
				writeInt(((IntIntMap) object).values[index]);
			}
		} else {
			// Nothing has been written for this value yet when an unhandled class throws with its
			// name.
			throw new UnsupportedOperationException(String.valueOf(clazz));
		}

		return this;
	}
}
