/*
 * Shares a picture of an activity as a PNG named after its action bar title. Subclasses supply the
 * bytes through writeContent. getFile writes them once to the cache directory and keeps the file,
 * and getSize and writeTo both go through getFile, so whichever runs first renders the image. A
 * failed write caches nothing, so the next call tries again.
 */
package us.evveno.android.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class ScreenContentItem implements ContentItem {
	protected  android.app.Activity owner;
    private File cachedFile;

    public ScreenContentItem(android.app.Activity owner) {
        this.owner = owner;
    }

    @Override
    public String getFileName() {
        // The title becomes the file name, so items with the same title write to the same cache
        // path.
        return owner.getActionBar().getTitle().toString()
                + ".png";
    }

    @Override
    public Long getSize() {
        File file = getFile();
        // Null when the file could not be written.
        return file == null ? null : (Long) file.length();
    }

    @Override
    public String getMimeType() {
        return "image/png";
    }

    /**
     * Synchronized so that concurrent callers render the file only once.
     */
    public synchronized File getFile() {
        if (this.cachedFile == null) {
            File cacheDir = owner.getCacheDir();
            File outFile = new File(cacheDir, getFileName());
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(outFile);
                writeContent(out);
                // Closing inside the try lets a failed flush be caught and logged. The second
                // close in finally has no effect on a closed FileOutputStream.
                out.close();
                outFile.deleteOnExit();
                // The file is cached only after a complete write, so a failure leaves the field
                // null.
                this.cachedFile = outFile;
            } catch (Exception e) {
                Log.w("ScreenContentItem", "Failure writing item into file", e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return this.cachedFile;
    }

    protected abstract void writeContent(FileOutputStream out);
    
    @Override
    public void writeTo(FileOutputStream out) throws IOException {
        File file = getFile();
        if (file != null) {
            FileInputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[1024];
                int len;
                // Copies the file in 1 KB chunks, and nothing is written if getFile failed.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                in.close();
            }
        }
    }

}
