/*
 * Exposes the text of an EntryList as a plain-text attachment named after the activity title.
 * writeTo writes the text and then closes the writer. Closing the writer also closes the stream
 * passed in, so the caller cannot write to that stream afterwards.
 */
package us.evveno.android.util;

import android.app.Activity;

import us.evveno.android.edit.EntryList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class TextAttachment implements ContentItem {

	private Activity activity;
	private EntryList<?> content;

	public TextAttachment(Activity activity, EntryList<?> content) {
		this.activity = activity;
		this.content = content;
	}

	@Override
	public String getFileName() {
		return activity.getTitle() + ".txt"; //$NON-NLS-1$
	}

	@Override
	public Long getSize() {
		return null;
	}

	@Override
	public String getMimeType() {
		return "text/plain"; //$NON-NLS-1$
	}

	@Override
	public void writeTo(FileOutputStream fos) throws IOException {
		String text = content.getText();

		// Uses the platform default charset.
		OutputStreamWriter writer = new OutputStreamWriter(fos);
		try {
			writer.write(text);
		}
		finally {
			writer.close();
		}
	}

}
