/*
 * Plain field holder for contact-sheet settings, filled by MediaInfoTask from the dialog and
 * copied field by field by ThumbnailJob.
 */
package lib;

import java.io.File;

final class ThumbnailParams {
	int width;
	File sourceFile;
	String sourceName;
	int height;
	long startOffset;
	long endOffset;
	int columns;
	int rows;
	int spacing;
	int margin;
	boolean showName;
	boolean showTimes;
	boolean useRange;
	String fontName;
	int fontSize;
	int offsetX;
	int textColor;
	File outputFile;
	int bufferSize;
	String format;
	ThumbnailParams() {

	}
}
