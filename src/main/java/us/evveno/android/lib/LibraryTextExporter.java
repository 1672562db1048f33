/*
 * Supplies the library as a plain-text content item named after the activity title, whose body is
 * the JSON from LibraryExporter. Size is reported as unknown. A JSONException is only logged, so
 * the file can end up empty. The writer, and with it the stream, is closed in every case.
 */
package us.evveno.android.lib;

import android.app.Activity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONException;

import us.evveno.android.util.ContentItem;

public class LibraryTextExporter implements ContentItem {
	private Activity activity;

	public LibraryTextExporter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public String getFileName() {
		return activity.getTitle() + ".txt";
	}

	@Override
	public Long getSize() {
		return null;
	}

	@Override
	public String getMimeType() {
		return "text/plain";
	}

	@Override
	public void writeTo(FileOutputStream out) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out);
		try {
			String json = LibraryExporter.export(activity);
			writer.write(json);
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			writer.close();
		}
	}

}
