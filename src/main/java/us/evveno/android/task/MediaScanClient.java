/*
 * Receives media scanner callbacks to scan one path with its MIME type: once connected it requests
 * the scan, and when the scan completes it disconnects. setConnection must supply the connection
 * before it connects, since both callbacks use it.
 */
package us.evveno.android.task;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

public class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
    protected String path, mimeType;
    protected MediaScannerConnection connection;

    public MediaScanClient(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
    }

    @Override
    public void onMediaScannerConnected() {
        Log.i("ExternalStorage", "Scan... " + path);
        connection.scanFile(path, mimeType);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.i("ExternalStorage", "Scanned " + path + " -> uri=" + uri);
        connection.disconnect();
    }

    public void setConnection(MediaScannerConnection connection) {
        this.connection = connection;
    }
}
