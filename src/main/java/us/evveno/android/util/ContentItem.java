/*
 * A shareable item: its name, size, MIME type and a way to write its bytes to a stream.
 */
package us.evveno.android.util;

import java.io.FileOutputStream;
import java.io.IOException;

public interface ContentItem {
	String getFileName();

	Long getSize();

	String getMimeType();

	void writeTo(FileOutputStream out) throws IOException;
}
