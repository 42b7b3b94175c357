package lib;

import java.awt.Transparency;

/**
 * Converts between the channel codes of the bitmaps (0 opaque, otherwise with alpha) and the
 * java.awt.Transparency constants of the AWT images.
 */
final class TransparencyModes {
	private TransparencyModes() {
	}

	static int fromChannels(int channels) {
		return channels == 0 ? Transparency.OPAQUE : Transparency.TRANSLUCENT;
	}

	static int toChannels(int transparency) {
		return transparency == Transparency.OPAQUE ? 0 : 256;
	}
}
