package us.evveno.android.lib;

import android.app.Activity;
import android.content.AsyncQueryHandler;

/**
 * Runs the status updates issued by SwitchViewBinder asynchronously. Completion needs no handling
 * here.
 */
final class LibraryQueryHandler extends AsyncQueryHandler {

    final LibraryListFragment fragment;

    private Activity activity;

    public LibraryQueryHandler(LibraryListFragment fragment, Activity activity) {
        super(activity.getContentResolver());
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
    }

}
