/*
 * Builds a market details URI for a package, with an optional URL-encoded referrer, and asks the
 * system to view it, returning whether an activity accepted the intent.
 */
package us.evveno.android.market;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PlayStoreLauncher extends StoreLauncher {

    @Override
    public boolean openStore(Context context, String packageName, String referrer) {
        String marketUrl = "market://details?id=";
        // A null package name falls back to the calling app's own package.
        marketUrl += packageName == null ? context.getPackageName() : packageName;
        if (referrer != null) {
            try {
                // The referrer is form-encoded so characters like & or = cannot split the query;
                // if encoding throws, the referrer is left off.
                marketUrl += "&referrer=" + URLEncoder.encode(referrer, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(marketUrl));
        boolean started = false;
        try {
            context.startActivity(intent);
            started = true;
        } catch (ActivityNotFoundException e) {
            // When no app can handle market URIs, the user is told and false is returned.
            Toast.makeText(context, "Google Play Store is not installed", Toast.LENGTH_LONG).show();
        }
        return started;
    }
}
