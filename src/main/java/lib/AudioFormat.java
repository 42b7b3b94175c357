/*
 * Holds PCM stream parameters, defaulting to 8000 Hz, 8-bit, mono; equals compares only sample
 * rate, bit depth and channel count.
 */
package lib;

public final class AudioFormat {
	public int sampleRate = 8000;
	public int bitDepth = 8;
	public int channels = 1;
	
	public AudioFormat() { }
	
	public AudioFormat(int hz, int bitsPerSample, int length) {
		this.sampleRate=hz;
		this.bitDepth=bitsPerSample;
		this.channels=length;
	}
	
	@Override
	public final boolean equals(Object obj) {
		if(!(obj instanceof AudioFormat)) return false;
		AudioFormat cmp=(AudioFormat)obj;
		return sampleRate==cmp.sampleRate && bitDepth==cmp.bitDepth && channels==cmp.channels;
	}
	
}
