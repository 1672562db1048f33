/*
 * Startup screen that sets up global hooks and services in prepareInBackground, then launches the
 * calculator from shouldSkipStart. prepareInBackground fills the Defaults hooks, registers the
 * device, sets initial ad settings and starts a remote config fetch. The fetch callback later
 * replaces the ad settings, price and promo labels and, for unlicensed installs, the version
 * gates. shouldSkipStart records the no-ads state, opens FracActivity and possibly the rate
 * screen, flags a pending upgrade when needed, and returns false.
 */
package us.evveno.android.frac;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import us.evveno.android.RateAppActivity;
import us.evveno.android.ads.core.AdManager;
import us.evveno.android.ads.core.AdMobNetwork;
import us.evveno.android.frac.ads.MoPubNetwork;
import us.evveno.android.frac.ads.UpgradeAdEvent;
import us.evveno.android.frac.drawer.DrawerBase;
import us.evveno.android.frac.drawer.MenuActionHandler;
import us.evveno.android.market.PlayStoreLauncher;
import us.evveno.android.util.AdConfig;
import us.evveno.android.util.AppPreferences;
import us.evveno.android.util.Defaults;
import us.evveno.android.util.DeviceRegistration;
import us.evveno.android.util.Environment;
import us.evveno.android.util.FirebaseTracker;
import us.evveno.android.util.LogHelper;
import us.evveno.android.util.RequestHelper;
import us.evveno.android.util.SignatureVerifier;

public class StartActivity extends us.evveno.android.StartActivity {

    @Override
    public void prepareInBackground() {

        // Repeats the Environment and preference-name setup that FracApplication.onCreate also
        // performs.
        Environment.initialize(this);
        AppPreferences.initPrefsName();

        // FracActivity.onErrorClick stores error reports in the object set here.
        Defaults.navigationHooks = new DrawerBase();
        Defaults.menuHooks = new MenuActionHandler();
        Defaults.defaultSettings = new PlayStoreLauncher();
        Defaults.defaultTracker = new FirebaseTracker(this);

        SharedPreferences prefs = AppPreferences.defaultPrefs(this);

        DeviceRegistration.initDevice(prefs, this);

        // Initial ad settings; a successful remote fetch later replaces them through the same
        // configure call.
        AdManager.configure("admob", AdConfig.useTestAds ?
                "YOUR_TEST_AD_UNIT_ID" :
                "YOUR_AD_UNIT_ID",
                null);
        AdManager.registerNetwork(new AdMobNetwork(new UpgradeAdEvent(), prefs));
        AdManager.registerNetwork(new MoPubNetwork(new UpgradeAdEvent()));

        SignatureVerifier.setSignatureParts(new String[] {
                "YOUR_LICENSE_PUBLIC_KEY"
        });

        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // 2 * 60 * 60 = 7200 seconds, so a fetch within two hours of the last one can be served
        // from cache.
        final long cacheDuration = 2 * 60 * 60;
        remoteConfig.fetch(cacheDuration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The fetched values are activated before they are read, so the getString
                        // calls see the new set; on failure only an error is logged and the
                        // earlier settings stay.
                        if (task.isSuccessful()) {
                            remoteConfig.activateFetched();
                            String adNetworkId = remoteConfig.getString("adNetworkId");
                            String adUnitId = remoteConfig.getString("adUnitId");
                            String adUnits = remoteConfig.getString("adUnits");
                            LogHelper.info("StartActivity", "adNetworkId=" + adNetworkId
                                    + ", adUnitId=" + adUnitId);
                            AdManager.configure(adNetworkId, adUnitId, adUnits);
                            Environment.label = remoteConfig.getString("price");
                            Environment.buildTag = remoteConfig.getString("promo");
                            LogHelper.info("StartActivity", "price=" + Environment.label
                                    + ", promo=" + Environment.buildTag);
                            // The three version gates are set from "m1", "m2" and "m3" only when
                            // DeviceRegistration.isLicensed() is false.
                            if (Boolean.FALSE || !DeviceRegistration.isLicensed()) {
                                Environment.updateGate.setMinVersion(remoteConfig.getString("m1"));
                                Environment.expiryGate.setMinVersion(remoteConfig.getString("m2"));
                                Environment.minVersionGate.setMinVersion(remoteConfig.getString("m3"));
                            }
                        }
                        else {
                            LogHelper.error("StartActivity", "Fetch Failed");
                        }
                    }
                });
    }

    @Override
    public boolean shouldSkipStart() {
        SharedPreferences prefs = AppPreferences.defaultPrefs(this);
        if (!AppPreferences.hasNoAdsState(prefs) || Boolean.TRUE) {
            AppPreferences.saveNoAdsState(prefs, "visible");
        }
        // Startup tasks run only when RequestHelper.canRetry allows.
        if (RequestHelper.canRetry(this, null)) {
            DeviceRegistration.runStartupTasks(prefs, this);
        }
        Intent intent = new Intent(this, FracActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing FracActivity in the task
        // instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Started after the calculator, so the rate screen appears on top of it.
        if (RateAppActivity.shouldShowRate(prefs) || AdConfig.showRateAlways) {
            Intent rateIntent = new Intent(this, RateAppActivity.class);
            startActivity(rateIntent);
        }
        // When the expiry gate is supported and the device is not upgraded, an upgrade is marked
        // pending and the unlocked flag is cleared.
        if ((Environment.expiryGate.isSupported() && !DeviceRegistration.isUpgraded()) || Boolean.FALSE) {
            Environment.isPendingUpgrade = true;
            Environment.isUnlocked = false;
        }
        // Returns false every time, after the calculator has been launched.
        return false;
    }
}
