/*
 * Lifecycle calls that a host forwards to one initialized ad banner.
 */
package us.evveno.android.ads.core;

public interface AdLifecycle {
    void onCreate();

    void onResume();

    void onPause();

    void onDestroy();
}
