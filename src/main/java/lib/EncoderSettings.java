/*
 * Holds the settings of one encode task as public fields, with -1, Integer.MIN_VALUE or null
 * marking a value that is not set. writeTo writes a version number and then every field in a fixed
 * order, and readFrom reads the same order back and discards the version. Any field added must go
 * into both methods at the same position.
 */
package lib;

import java.io.File;

/** Settings of an encode task, written with DataWriter and read with DataReader. */
public final class EncoderSettings {
	/** Represents order in which media streams appear. */
	public final ObjectList header = new ObjectList();
	public int index = -1;
	public int trackIndex = -1;
	public String title = null;
	/**
	 * Integer.MIN_VALUE means no start time; CodecOptionsPage rejects that for one header type
	 * unless the title is v2pLFN.
	 */
	public int startTime = Integer.MIN_VALUE;
	public double duration = -1.0D;
	public String language = null;
	public int channels = -1;
	public int flags = 0;
	public String codec = null;
	public int bitRate = -1;
	public int sampleRate = -1;
	public int frameCount = -1;
	public String format = null;
	public int quality = -1;
	public int count = 0;
	public String filePath = null;
	public int endTime = Integer.MIN_VALUE;
	public int position = -1;
	public ObjectMap metadata = new ObjectMap();
	public File outputFile = null;
	public long fileSize = -1L;
	public File tempFile = null;
	/**
	 * CodecOptionsPage stores the state of its check box here as a Boolean.
	 */
	public Object userData = null;

	public final void writeTo(DataWriter w) {
		w.writeInt(CodecSupport.getVersionMajor());
		w.writeSequence(header);
		w.writeInt(index);
		w.writeInt(trackIndex);
		w.writeString(title);
		w.writeInt(startTime);
		w.writeDouble(duration);
		w.writeString(language);
		w.writeInt(channels);
		w.writeInt(flags);
		w.writeString(codec);
		w.writeInt(bitRate);
		w.writeInt(sampleRate);
		w.writeInt(frameCount);
		// endTime is written right after frameCount, out of declaration order; readFrom reads it
		// at the same point.
		w.writeInt(endTime);
		w.writeString(format);
		w.writeInt(quality);
		w.writeInt(count);
		w.writeString(filePath);
		w.writeInt(position);
		w.writeObjectMap(metadata);
		// outputFile and tempFile must be set before writing, since their absolute paths are
		// taken.
		w.writeString(outputFile.getAbsolutePath());
		w.writeLong(fileSize);
		w.writeString(tempFile.getAbsolutePath());
		w.writeObject(userData);
	}

	public final void readFrom(DataReader v) {
		v.readInt(); /* version, ignored */
		v.readSequence(header.reversed(), -1, -1);
		index = v.readInt();
		trackIndex = v.readInt();
		title = v.readString(0);
		startTime = v.readInt();
		duration = v.readDouble();
		language = v.readString(0);
		channels = v.readInt();
		flags = v.readInt();
		codec = v.readString(-1);
		bitRate = v.readInt();
		sampleRate = v.readInt();
		frameCount = v.readInt();
		endTime = v.readInt();
		format = v.readString(0);
		quality = v.readInt();
		count = v.readInt();
		filePath = v.readString(-1);
		position = v.readInt();
		v.readPairs(metadata, -1, -1);
		outputFile = new File(v.readString(-1));
		fileSize = v.readLong();
		tempFile = new File(v.readString(-1));
		userData = v.readObject(-1, -1);
	}
}
