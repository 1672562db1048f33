/*
 * Opens a content URI for reading, hands its file descriptor to a subclass's processFile, then
 * closes it. A missing file is only logged, and processFile is not called. An IOException from
 * processFile is logged rather than rethrown, and the descriptor is closed in either case.
 */
package us.evveno.android.task;

import android.app.Activity;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class FileDescriptorTask implements Runnable {
    protected Activity activity;
    protected Uri uri;

    public FileDescriptorTask(Activity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void run() {
        ParcelFileDescriptor pfd;
        try {
            pfd = activity.getContentResolver().openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            Log.e("GetContentTask", "File not found", e);
            return;
        }

        // The descriptor is valid only while pfd stays open, so processFile must finish using it
        // before the finally block closes it.
        FileDescriptor fd = pfd.getFileDescriptor();
        try {
            processFile(fd);
        } catch (IOException e) {
            Log.e("GetContentTask", "IOException", e);
        } finally {
            try {
                pfd.close();
            } catch (IOException e) {
            }
        }
    }

    public abstract void processFile(FileDescriptor fd) throws IOException;
}
