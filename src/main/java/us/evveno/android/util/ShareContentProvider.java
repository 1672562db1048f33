package us.evveno.android.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import us.evveno.android.task.TaskGuard;

/**
 * Content provider to provide sharing of data.
 */
public class ShareContentProvider extends ContentProvider {
    
    /**
     * Replaced in attachInfo by the authority declared for the provider, so URIs built after the
     * provider is attached use that value.
     */
    public static String authority = "us.evveno.provider.Share";
    
    /**
     * A synchronized map, since register and the provider's lookups can run on different threads.
     */
    public static Map<String,ContentItem> registry =
            Collections.synchronizedMap(new HashMap<String, ContentItem>());
    
    public static Uri buildUri(String id) {
        return Uri.parse("content://" + authority + "/" + id);
    }

    public static void register(String id, ContentItem item) {
        registry.put(id, item);
    }
    
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        authority = info.authority;
        
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (projection == null) {
            // With no projection, both openable columns are returned, display name first.
            projection = new String[] {
                    OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE
            };
        }
        
        int display_name_field = -1;
        int size_field = -1;
        // Records where each known column sits; any other requested column stays null in the row.
        for (int i = 0; i < projection.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) {
                display_name_field = i;
            }
            if (OpenableColumns.SIZE.equals(projection[i])) {
                size_field = i;
            }
        }
        
        String id = uri.getLastPathSegment();
        ContentItem item = registry.get(id);
        
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] values = new Object[projection.length];
        // An unknown id yields an empty cursor, not null.
        if (item != null) {
            for (int i = 0; i < values.length; i++) {
                if (i == display_name_field) {
                    values[i] = item.getFileName();
                }
                if (i == size_field) {
                    values[i] = item.getSize();
                }
            }
            cursor.addRow(values);
        }
        
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        String id = uri.getLastPathSegment();
        ContentItem item = registry.get(id);
        
        return item == null ? null : item.getMimeType();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        String id = uri.getLastPathSegment();
        final ContentItem item = registry.get(id);
        // Unknown or empty ids are reported as a missing file.
        if (TextUtils.isEmpty(id) || item == null) {
            throw new FileNotFoundException();
        }
        
        final ParcelFileDescriptor pipe[];
        try {
            // pipe[0] is the read end returned to the caller and pipe[1] is the write end filled
            // by the background task. The reader gets end of stream once the write end closes in
            // the finally block.
            pipe = ParcelFileDescriptor.createPipe();
        } catch (IOException e) {
            throw new FileNotFoundException("failure making pipe");
        }
        
        TaskGuard.execute(new AsyncTask<Void, Void,Object>() {

            protected Void doInBackground(Void... unused) {
                FileOutputStream out = new FileOutputStream(pipe[1].getFileDescriptor());
                try {
                    // A failure while writing is only logged; the pipe is still closed, so the
                    // reader sees data cut short rather than an error.
                    item.writeTo(out);
                } catch (Exception e) {
                    Log.w("ShareContentProvider", "Failure writing item into pipe", e);
                } finally {
                    try {
                        out.close();
                        pipe[1].close();
                    } catch (IOException e) {
                        // Ignore failures on close
                    }
                }
                return null;
            }
            
        });

        return new ParcelFileDescriptor(pipe[0]);
    }
}
