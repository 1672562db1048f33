/*
 * Bridges Amazon ad registration into AdMob mediation, acting as a mediation Adapter, a custom
 * banner event and an AdExtension of the current AdNetwork. initialize registers with Amazon using
 * the subclass's config and declares a "banner" slot group from its ad units. It then adds itself
 * to the current network, and getExtras supplies the AdMob request bundle for that same slot
 * group. Banner requests and pause/resume are forwarded to a lazily created Amazon banner event,
 * which onDestroy releases.
 */
package us.evveno.android.ads;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.amazon.admob_adapter.APSAdMobCustomBannerEvent;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.amazon.device.ads.MRAIDPolicy;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import java.util.List;

import q8.BuildFlags;
import q8.Logger;

import y7.AdExtension;

public abstract class AmazonAPSAdapter extends Adapter implements CustomEventBanner, AdExtension {
  private static final String TAG = "AmazonAPSAdapter";
  private static final String SLOT_GROUP = "banner";

  private APSAdMobCustomBannerEvent delegate;

  /**
   * Subclasses supply the config holding the id and ad units; initAmazonAds reads it without a
   * null check.
   */
  @NonNull
  protected abstract AdUtils.NetworkConfig getAdConfig();

  private void initAmazonAds(@NonNull Context context) {
    AdUtils.NetworkConfig conf = getAdConfig();
    // Registers with the config id and the application context rather than the passed context.
    AdRegistration.getInstance(conf.id, context.getApplicationContext());
    AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.ADMOB));

    if (BuildFlags.testMode) {
      AdRegistration.enableTesting(true);
    }
    if (BuildFlags.logging) {
      AdRegistration.enableLogging(true);
    }
    // The MRAID versions and CUSTOM policy are set before the slot group is added.
    AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
    AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
    final AdRegistration.SlotGroup slotGroup = new AdRegistration.SlotGroup(SLOT_GROUP);

    // Each ad unit becomes one slot of minWidth x minHeight with the unit id, so units without
    // sizes give 0x0 slots.
    for (AdUtils.AdUnit unit: conf.adUnits) {
      slotGroup.addSlot(new DTBAdSize(unit.minWidth, unit.minHeight, unit.id));
    }
    AdRegistration.addSlotGroup(slotGroup);

    // Adding itself as an extension is the last step and needs a current network to exist when
    // initialize runs.
    AdUtils.getCurrentNetwork().addAdExtension(this);
  }

  @NonNull
  @Override
  public Bundle getExtras() {
    // Uses the same SLOT_GROUP name registered in initAmazonAds, so the two stay in step.
    return DTBAdUtil.createAdMobBannerRequestBundle(SLOT_GROUP);
  }

  /**
   * Initializes the adapter.
   *
   * @param context                   Context
   * @param initializationCompleteCallback Initialization complete callback.
   * @param list      MediationConfiguration[]
   */
  @Override
  public void initialize(Context context,
                         InitializationCompleteCallback initializationCompleteCallback,
                         List<MediationConfiguration> list) {
    Logger.info(TAG, "initialize: ");
    initAmazonAds(context);
    // Success is reported right after the synchronous setup, without waiting for any Amazon
    // callback.
    initializationCompleteCallback.onInitializationSucceeded();
  }

  @Override
  public VersionInfo getSDKVersionInfo() {
    return new VersionInfo(9, 1, 0);
  }

  @Override
  public VersionInfo getVersionInfo() {
    return new VersionInfo(1, 5, 1);
  }

  /**
   * Load results need no action here, so both callbacks are left empty.
   */
  @Override
  public void onAdLoaded() {
  }

  @Override
  public void onAdFailedToLoad() {
  }

  @Override
  public void onDestroy() {
    Logger.info(TAG, "onDestroy");
    // Cleanup runs only if a banner was ever requested. Only then is the extension removed, and
    // dropping the delegate makes the next request build a new one.
    if (delegate != null) {
      Logger.info(TAG, "onDestroy delegate");
      delegate.onDestroy();
      delegate = null;
      AdUtils.getCurrentNetwork().removeAdExtension(this);
    }
  }

  @Override
  public void onPause() {
    // Pause and resume are ignored until a banner request has created the delegate.
    if (delegate != null) {
      delegate.onPause();
    }
  }

  @Override
  public void onResume() {
    if (delegate != null) {
      delegate.onResume();
    }
  }

  /**
   * Requests a banner ad from a third-party ad network.
   *
   * @param context                  Context
   * @param customEventBannerListener Listener set on all ad callbacks.
   * @param s                         Server parameter set in admob settings.
   * @param adSize                    Banner adSize.
   * @param mediationAdRequest        Common attributes of an ad request.
   * @param extras                    Additional custom event parameters.
   */
  @Override
  public void requestBannerAd(Context context,
                              CustomEventBannerListener customEventBannerListener,
                              String s, AdSize adSize,
                              MediationAdRequest mediationAdRequest, Bundle extras) {
    Logger.info(TAG, "requestBannerAd: " + s + " size: " + adSize + " extras: " + extras);
    // The delegate is created once and reused until onDestroy clears it. Every argument, including
    // the server parameter, is passed through unchanged.
    if (delegate == null) {
      delegate = new APSAdMobCustomBannerEvent();
    }
    delegate.requestBannerAd(context, customEventBannerListener, s, adSize, mediationAdRequest, extras);
  }
}
