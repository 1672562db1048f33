/*
 * Provides store-opening overloads that fill in a null package and a null referrer; this base
 * version opens nothing, so subclasses override the three-argument form.
 */
package us.evveno.android.market;

import android.content.Context;

public class StoreLauncher {

    public boolean openStore(Context context) {
        return openStore(context, null);
    }

    public boolean openStore(Context context, String packageName) {
        return openStore(context, packageName, null);
    }

    public boolean openStore(Context context, String packageName, String referrer) {
        return false;
    }
}
