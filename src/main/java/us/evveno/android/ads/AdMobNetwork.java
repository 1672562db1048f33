/*
 * Adapts the Google Mobile Ads SDK to the AdNetwork interface under the name "admob". init builds
 * the request configuration from the network rating or the first unit's rating, then starts the
 * SDK and logs each adapter's status. Banner and interstitial creation look up the parsed "admob"
 * config in AdUtils and pick units by their type string.
 */
package us.evveno.android.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;

import java.util.Collections;
import java.util.Map;

import q8.Logger;

import y7.AdContainer;
import y7.AdInterstitial;
import y7.AdNetworkParams;
import y7.BasicAdContainer;

import b8.BannerIds;

public class AdMobNetwork extends AdNetwork {
  private static final String TAG = "AMNAds";

  public AdMobNetwork(AdNetworkParams params) {
    super(params);
  }

  @NonNull
  @Override
  public String getName() {
    return "admob";
  }

  @Override
  public void init(@NonNull Context appContext, @NonNull AdUtils.NetworkConfig config) {
    // A network-level rating takes precedence, otherwise the first ad unit's rating is used. With
    // no units the rating stays null and no content tags are set.
    String rating = config.rating;
    if (rating == null && config.adUnits.size() > 0) {
      rating = config.adUnits.get(0).rating;
    }
    RequestConfiguration.Builder conf = new RequestConfiguration.Builder()
        .setTestDeviceIds(Collections.singletonList("736E2C0453FEA7D7596BBCD6193F3AE6"));
    // Any rating marks requests as under the age of consent and caps content at that rating; only
    // "G" also tags them for child-directed treatment.
    if (rating != null) {
      Logger.debug(TAG, "Ad rating=" + rating);
      if ("G".equals(rating)) {
        conf.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
      }
      conf.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE);
      conf.setMaxAdContentRating(rating);
    }
    MobileAds.setRequestConfiguration(conf.build());
    // The completion callback only logs, and nothing here waits on it before ads are requested.
    MobileAds.initialize(appContext, status -> {
      for (Map.Entry<String, AdapterStatus> entry : status.getAdapterStatusMap().entrySet()) {
        AdapterStatus stat = entry.getValue();
        Logger.debug(TAG, "AdMob status="
             + entry.getKey()
             + ":" + stat.getInitializationState()
             + ":" + stat.getLatency()
             + ":" + stat.getDescription());
      }
    });
  }

  @Nullable
  @Override
  public AdContainer createAdContainer(@NonNull View view) {
    ViewGroup v = view.findViewById(BannerIds.adContainer);
    AdUtils.NetworkConfig conf = AdUtils.getNetworkConfig(getName());
    AdContainer container = null;
    // Only the first ad unit is considered: if its type is "banner" an AdMob banner is built. Any
    // other case, including a missing config, falls back to a plain BasicAdContainer in the same
    // view.
    if (conf != null && conf.adUnits.size() > 0) {
      AdUtils.AdUnit unit = conf.adUnits.get(0);
      if ("banner".equals(unit.type)) {
        container = new AdMobBannerContainer(this, v, unit);
      }
    }
    if (container == null) {
      container = new BasicAdContainer(this, v);
    }
    return container;
  }

  @Nullable
  @Override
  public AdInterstitial createAdInterstitial(@NonNull Context context) {
    AdUtils.NetworkConfig conf = AdUtils.getNetworkConfig(getName());
    if (conf != null && conf.adUnits.size() > 0) {
      // Returns the first unit typed "interstitial" in list order, or null so the caller can fall
      // back to another network.
      for (AdUtils.AdUnit unit: conf.adUnits) {
        if ("interstitial".equals(unit.type)) {
          return new AdMobInterstitial(unit);
        }
      }
    }
    return null;
  }

}
