/*
 * Decodes the tagged binary format that DataWriter produces, while also acting as a ByteSource
 * that forwards its raw stream calls to the wrapped source. Fixed-width values are assembled in
 * the shared scratch buffer, so each one must be decoded before the next read overwrites it.
 * readObject reads a one-byte type tag and dispatches to the matching reader, which recurses into
 * readObject for nested values, and a count of -1 stands for null. The limit argument caps array
 * and collection lengths where it is checked and capacity caps string lengths, with zero or
 * negative values turning a cap off.
 */
package lib;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public final class DataReader extends ByteSource {
	private final ByteSource source;
	/**
	 * Eight bytes, the width of a long or double, the largest fixed-width value read here.
	 */
	private final byte[] scratch = new byte[8];
	
	public DataReader(InputStream stream) {
		this(new InputStreamSource(stream));
	}
	
	public DataReader(ByteSource source) {
		this.source = source;
	}

	@Override
	public final int available() {
		return source.available();
	}

	@Override
	public final boolean markSupported() {
		return source.markSupported();
	}

	@Override
	public final void mark(int readLimit) {
		source.mark(readLimit);
	}

	@Override
	public final void reset() {
		source.reset();
	}

	@Override
	public final long skip(long n) {
		return source.skip(n);
	}
	
	@Override
	public final int read() {
		return source.read();
	}
	
	@Override
	public final int read(byte[] buffer) throws IOException {
		return source.read(buffer);
	}
	
	@Override
	public final int read(byte[] buffer, int offset, int length) {
		return source.read(buffer, offset, length);
	}

	@Override
	public final void close() {
		source.close();
	}
	
	@Override
	public final byte[] readFully(byte[] buffer, int offset, int length) {
		return source.readFully(buffer, offset, length);
	}
	
	public final boolean readBoolean() {
		// Only the byte 1 reads as true; 0 and every other value give false.
		return readByte() == 1 ? true : false;
	}

	public final byte readByte() {
		final int value;

		// The EOFException thrown inside the try is caught as well, so end of stream and any
		// throwable from source.read both leave unchanged through $noop without being declared.
		try {
			if ((value = source.read()) < 0) {
				throw new EOFException();
			}
		} catch (Throwable error) {
			throw DataReader.$noop(error);
		}

		return (byte) value;
	}

	private short readShort() {
		readFully(scratch, 0, 2);
		// Big-endian: bytes 0x01 0x02 give 0x0102, which is 258; masking with 0xFF stops a
		// negative byte from sign-extending over the high bits.
		return (short) ((scratch[0] & 0xFF) << 8 | scratch[1] & 0xFF);
	}

	private char readChar() {
		readFully(scratch, 0, 2);
		return (char) ((scratch[0] & 0xFF) << 8 | scratch[1] & 0xFF);
	}

	public final void fillInt() {
		readFully(scratch, 0, 4);
	}

	public final int readInt() {
		fillInt();
		return ByteCodec.readInt(scratch, 0, 4);
	}

	public final void fillLong() {
		readFully(scratch, 0, 8);
	}

	public final long readLong() {
		fillLong();
		return ByteCodec.readLong(scratch);
	}

	private float readFloat() {
		readFully(scratch, 0, 4);
		// ByteBuffer uses big-endian order by default, the same order DataWriter.writeFloat
		// produces through the same class.
		return ByteBuffer.wrap(scratch, 0, 4).getFloat();
	}

	public final double readDouble() {
		readFully(scratch, 0, 8);
		return ByteBuffer.wrap(scratch, 0, 8).getDouble();
	}
	
	public final short[] readShortArray() {
		final int length;
		final short[] object;

		// -1 is the null marker; any other negative count is rejected before allocation.
		if ((length = readInt()) != -1) {
			if (length < 0) {
				throw new UnsupportedOperationException();
			}

			object = new short[length];
			// The writer emits the last element first, so filling from the end leaves the array in
			// its original order.
			for (int index = length; --index >= 0;) {
				object[index] = readShort();
			}
		} else {
			object = null;
		}

		return object;
	}

	public final int[] readIntArray(int limit) {
		final int length;
		final int[] object;

		if ((length = readInt()) != -1) {
			if (length < 0) {
				throw new UnsupportedOperationException();
			}

			// A limit of 0 or less turns the cap off; with limit 100, a count of 150 throws before
			// any array is allocated.
			if (limit > 0 && length > limit) {
				throw new IndexOutOfBoundsException();
			}

			object = new int[length];
			for (int index = length; --index >= 0;) {
				object[index] = readInt();
			}
		} else {
			object = null;
		}

		return object;
	}

	public final String readString(int limit) {
		final int length;
		final char[] array;

		if ((length = readInt()) != -1) {
			if (length < 0) {
				throw new UnsupportedOperationException();
			}

			if (limit > 0 && length > limit) {
				throw new IndexOutOfBoundsException();
			}

			array = new char[length];
			// DataWriter.writeCharArray sends the last char first, so for "ab" the stream holds
			// 'b' then 'a', and this loop stores 'b' at index 1 and 'a' at index 0.
			for (int index = length; --index >= 0;) {
				array[index] = readChar();
			}
		} else {
			array = null;
		}

		return array == null ? null : new String(array);
	}

	private Coordinates readElement() {
		// Tag 1 gives an IntPoint of x and y and tag 2 an IntRect of the four ints
		// DataWriter.writeElement writes; tag 0, any other byte and end of stream give null.
		// Constructor arguments are evaluated left to right, so the readInt calls consume the ints
		// in stream order.
		switch (source.read()) {
		case 1:
			return new IntPoint(readInt(), readInt());
		case 2:
			return new IntRect(readInt(), readInt(), readInt(), readInt());
		default:
			return null;
		}
	}

	public final IntSize readPoint() {
		// A presence flag comes first; the first int becomes width and the second height, matching
		// DataWriter.writePoint.
		return readBoolean() ? new IntSize(readInt(), readInt()) : null;
	}

	private Region readShape() {
		final int length;
		final Region region;
		int index;
		Coordinates element;
		Region object;

		if ((length = readInt()) != -1) {
			if (length < 0) {
				throw new UnsupportedOperationException();
			}

			region = new Region();
			// Each decoded element is appended to segments and folded into the region's bound
			// fields through MathUtil min and max of its x and y, and occupied is cleared each
			// time.
			for (index = length; --index >= 0;) {
				element = readElement();
				object = region;
				region.segments.add(element);
				object.minX = MathUtil.min(element.getX(), object.minX);
				object.maxX = MathUtil.max(element.getX(), object.maxX);
				object.minY = MathUtil.min(element.getY(), object.minY);
				object.originX = MathUtil.max(element.getY(), object.originX);
				object.maxY = object.maxX - object.minX;
				object.originY = object.originX - object.minY;
				object.occupied = null;
				object.segments.size();
			}
		} else {
			region = null;
		}

		return region;
	}

	public final JsonObject readTable(JsonObject object, int limit, int capacity) {
		final int length;
		int index;

		// Keys are untagged strings capped by capacity and values are tagged objects; there is no
		// negative or limit check here, so a count below -1 reads no entries and returns the table
		// passed in.
		if ((length = readInt()) != -1) {
			for (index = length; --index >= 0;) {
				object.put(readString(capacity), readObject(limit, capacity));
			}
		} else {
			object = null;
		}

		return object;
	}

	private JsonArray readList(JsonArray object, int limit, int capacity) {
		final int length;
		Object value;
		int index;

		if ((length = readInt()) != -1) {
			if (length < 0) {
				throw new UnsupportedOperationException();
			}

			if (limit > 0 && length > limit) {
				throw new IndexOutOfBoundsException();
			}

			// truncate is given the size the list will have once all length elements are appended
			// to store.
			object.truncate(object.size() + length);
			for (index = length; --index >= 0;) {
				value = readObject(limit, capacity);
				object.store.add(value);
			}
		} else {
			object = null;
		}

		return object;
	}

	public final ObjectList readSequence(ObjectList list, int limit, int capacity) {
		final int length;
		int index;

		if ((length = readInt()) != -1) {
			if (length < 0) {
				throw new UnsupportedOperationException();
			}

			if (limit > 0 && length > limit) {
				throw new IndexOutOfBoundsException();
			}

			list.truncate(list.size() + length);
			for (index = length; --index >= 0;) {
				list.add(readObject(limit, capacity));
			}
		} else {
			list = null;
		}

		return list;
	}

	private QueueList readSet(QueueList deque, int limit, int capacity) {
		final int length;
		int index;

		if ((length = readInt()) != -1) {
			if (length < 0) {
				throw new UnsupportedOperationException();
			}

			if (limit > 0 && length > limit) {
				throw new IndexOutOfBoundsException();
			}

			for (index = length; --index >= 0;) {
				// Elements reach offer2 in the order they appear in the stream.
				deque.offer2(readObject(limit, capacity));
			}
		} else {
			deque = null;
		}

		return deque;
	}

	public final Sequence readPairs(Sequence sequence, int limit, int capacity) {
		final int length;
		int index;

		if ((length = readInt()) != -1) {
			if (length < 0) {
				throw new UnsupportedOperationException();
			}

			if (limit > 0 && length > limit) {
				throw new IndexOutOfBoundsException();
			}

			for (index = length; --index >= 0;) {
				// Arguments are evaluated left to right, so the key is read before its value, the
				// order the writers use.
				sequence.putEntry(readObject(limit, capacity), readObject(limit, capacity));
			}
		} else {
			sequence = null;
		}

		return sequence;
	}

	public final ArrayMap readBiMap(ArrayMap graph, int limit, int capacity) {
		final int length;
		int sortType, arraySize;
		Object[] object, first;
		int index, i0;

		// After the pair count the stream holds an int that becomes the ArrayMap constructor's
		// first argument when no map is supplied; DataWriter.writeBiMap puts map.count() there.
		if ((length = readInt()) != -1) {
			if (length < 0) {
				throw new UnsupportedOperationException();
			}

			if (limit > 0 && length > limit) {
				throw new IndexOutOfBoundsException();
			}

			sortType = readInt();
			if (graph == null) {
				graph = new ArrayMap(sortType, null);
			}

			if (length > 0) {
				object = new Object[length];
				first = new Object[length];
				// The writer sends pairs from the last index down, so filling from the end
				// restores index order: with three pairs the stream holds indexes 2, 1, 0, and the
				// last pair read lands in slot 0.
				for (index = length; --index >= 0;) {
					object[index] = readObject(limit, capacity);
					first[index] = readObject(limit, capacity);
				}

				// The first pair goes in through patch and the rest through bind in ascending
				// index order; a count of 0 skips both and returns the map without adding
				// anything.
				graph.patch(object[0], first[0]);
				graph.truncate(graph.size() + length);
				for (i0 = 1, arraySize = length; i0 < arraySize; ++i0) {
					graph.bind(object[i0], first[i0]);
				}
			}
		} else {
			graph = null;
		}

		return graph;
	}

	/**
	 * The parameter index does the job limit does in the other readers and is passed on as the
	 * nested limit, while the local limit is only the loop counter.
	 */
	private Map readMap(Map map, int index, int capacity) {
		final int length;
		int limit;

		if ((length = readInt()) != -1) {
			if (length < 0) {
				throw new UnsupportedOperationException();
			}

			if (index > 0 && length > index) {
				throw new IndexOutOfBoundsException();
			}

			for (limit = length; --limit >= 0;) {
				map.put(readObject(index, capacity), readObject(index, capacity));
			}
		} else {
			map = null;
		}

		return map;
	}

	/**
	 * This and the fill helpers below fill the given array from its last index down to 0, so the
	 * array's length decides how many values are consumed.
	 */
	private byte[] readBytesInto(byte[] buffer) {
		for (int index = buffer.length; --index >= 0;) {
			buffer[index] = readByte();
		}

		return buffer;
	}

	private short[] fillShorts(short[] array) {
		for (int index = array.length; --index >= 0;) {
			array[index] = readShort();
		}

		return array;
	}

	private char[] fillChars(char[] array) {
		for (int index = array.length; --index >= 0;) {
			array[index] = readChar();
		}

		return array;
	}

	private int[] fillInts(int[] array) {
		for (int index = array.length; --index >= 0;) {
			array[index] = readInt();
		}

		return array;
	}

	private long[] fillLongs(long[] array) {
		for (int index = array.length; --index >= 0;) {
			array[index] = readLong();
		}

		return array;
	}

	private float[] fillFloats(float[] array) {
		for (int index = array.length; --index >= 0;) {
			array[index] = readFloat();
		}

		return array;
	}

	private double[] fillDoubles(double[] array) {
		for (int index = array.length; --index >= 0;) {
			array[index] = readDouble();
		}

		return array;
	}

	/**
	 * Each element is a fully tagged object, so nested containers recurse through readObject; the
	 * parameter index is passed on as capacity.
	 */
	private Object[] fillObjects(Object[] array, int limit, int index) {
		for (int length = array.length; --length >= 0;) {
			array[length] = readObject(limit, index);
		}

		return array;
	}
	
	public final Object readObject(int limit, int capacity) {
		final Object object;
		final int subIndex;
		int length;

		// Tag numbers mirror DataWriter.writeObject; -1 at end of stream and any unlisted tag
		// reach the default branch and throw UnsupportedOperationException.
		switch (source.read()) {
		case 0:
			object = null;
			break;
		case 1:
			// The component code comes from DataWriter.writeArray: 0 for any non-primitive or
			// boolean component, 2 to 8 for byte through double. Code 0 always decodes to an
			// Object[], so a String[] or boolean[] written by DataWriter comes back as Object[].
			subIndex = source.read();
			length = readInt();
			if (limit > 0 && length > limit) {
				throw new IndexOutOfBoundsException();
			}

			switch (subIndex) {
			case 0:
				object = fillObjects(new Object[length], limit, capacity);
				break;
			case 2:
				object = readBytesInto(new byte[length]);
				break;
			case 3:
				object = fillShorts(new short[length]);
				break;
			case 4:
				object = fillChars(new char[length]);
				break;
			case 5:
				object = fillInts(new int[length]);
				break;
			case 6:
				object = fillLongs(new long[length]);
				break;
			case 7:
				object = fillFloats(new float[length]);
				break;
			case 8:
				object = fillDoubles(new double[length]);
				break;
			default:
				throw new IllegalArgumentException(String.valueOf(subIndex));
			}

			break;
		case 2:
			// The primitive tags box their value, so readObject returns a Byte, Short and so on.
			object = readByte();
			break;
		case 3:
			object = readShort();
			break;
		case 4:
			object = readChar();
			break;
		case 5:
			object = readInt();
			break;
		case 6:
			object = readLong();
			break;
		case 7:
			object = readFloat();
			break;
		case 8:
			object = readDouble();
			break;
		case 9:
			object = readString(capacity);
			break;
		case 10:
			object = readElement();
			break;
		case 11:
			object = readPoint();
			break;
		case 12:
			object = readShape();
			break;
		case 13:
			object = readBoolean();
			break;
		case 14:
			// Arguments are evaluated left to right, so first and second are decoded in stream
			// order.
			object = new Pair(readObject(limit, capacity), readObject(limit, capacity));
			break;
		case 15:
			object = new OrderedPair(readObject(limit, capacity), readObject(limit, capacity));
			break;
		case 16:
			object = new Triple(readObject(limit, capacity), readObject(limit, capacity), readObject(limit, capacity));
			break;
		case 21:
			object = readSequence(new ObjectList(), limit, capacity);
			break;
		case 22:
			object = readSet(new QueueList(), limit, capacity);
			break;
		case 23:
			object = readTable(new JsonObject(), limit, capacity);
			break;
		case 24:
			object = readList(new JsonArray(), limit, capacity);
			break;
		case 31:
			// read() consumes the mapType byte that DataWriter.writeObject writes before the
			// entries.
			object = readPairs(new ObjectMap(read()), limit, capacity);
			break;
		case 32:
			// Passing null makes readBiMap build the ArrayMap from the int stored in the stream.
			object = readBiMap((ArrayMap) null, limit, capacity);
			break;
		case 33:
			object = readPairs(new ListMap(), limit, capacity);
			break;
		case 34:
			object = readMap(new HashMap(), limit, capacity);
			break;
		case 35:
			object = new File(readString(capacity));
			break;
		case 36:
			// ChunkedMap decodes its own layout from this reader; tag 39 does the same for
			// ChunkedIntObjectMap.
			object = ChunkedMap.read(this, limit, capacity);
			break;
		case 37:
			object = new IntList(readIntArray(limit));
			break;
		case 38:
			int i2, i3;
			int[] keys;
			Object[] values;

			// Keys and values arrive from the highest index down, as DataWriter writes
			// IntObjectMap, so filling from the end keeps each key beside its value at its
			// original index, and the array length becomes the map's size.
			length = readInt();
			if (limit > 0 && length > limit) {
				throw new IndexOutOfBoundsException();
			}

			values = new Object[(keys = new int[length]).length];
			for (i3 = keys.length; --i3 >= 0;) {
				keys[i3] = readInt();
				values[i3] = readObject(limit, capacity);
			}

			object = new IntObjectMap(keys, values, keys.length);
			break;
		case 39:
			object = ChunkedIntObjectMap.read(this, limit, capacity);
			break;
		case 40:
			int[] intValues;

			// Same layout as tag 38, but the values are raw ints rather than tagged objects.
			length = readInt();
			if (limit > 0 && length > limit) {
				throw new IndexOutOfBoundsException();
			}

			intValues = new int[(keys = new int[length]).length];
			for (i2 = keys.length; --i2 >= 0;) {
				keys[i2] = readInt();
				intValues[i2] = readInt();
			}

			object = new IntIntMap(keys, intValues, keys.length);
			break;
		default:
			throw new UnsupportedOperationException();
		}

		return object;
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException $noop(Throwable e) throws T {
		// The cast to T is unchecked and erased, so the original throwable leaves as it is; the
		// RuntimeException return type only lets callers write throw so the compiler sees the path
		// end.
		throw (T) e;
	}
}
