/*
 * BlockWriter casts registered entries to this type to list candidates, read bytes, probe depths
 * and open writers.
 */
package lib;

public interface Provider {
	boolean isReady();
	Iterable getCandidates();
	byte readByte(Descriptor src, int sampleBytes);
	byte probeBits(Descriptor dst, AudioFormat target);
	PacedWriter open(Descriptor dst, AudioFormat format, boolean limitSampleRate, double timescale, int seekMs);
}
