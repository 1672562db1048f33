/*
 * Loads per-network ad configuration from JSON, keeps one live AdNetwork instance per name, and
 * hands out banner containers and interstitials from whichever network is current. At startup,
 * Initializer parses the bundled raw resource and creates and initializes every configured
 * network. Remote JSON can later replace configs and switch the current network. When the current
 * network yields nothing, creation falls back to the "local" network. All of this state is static
 * and shared across the process.
 */
package us.evveno.android.ads;

import a8.AppResIds;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.JsonReader;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import o.e_2;

import q8.AdConsent;
import q8.AppHelper;
import q8.BuildFlags;
import q8.Logger;

import us.evveno.android.CommonApplication;
import us.evveno.android.app.AppConfig;
import us.evveno.android.common.R;

import y7.AdContainer;
import y7.AdInterstitial;
import y7.AdNetworkParams;

public class AdUtils {
  /**
   * Network instances keyed by getName(); an entry is added only after the network was created and
   * its init ran.
   */
  private static final Map networks = new HashMap();
  /**
   * Parsed NetworkConfig objects keyed by the top-level JSON property name. A later parse replaces
   * entries with the same name and keeps the others.
   */
  private static final Map networkConfigs = new HashMap();
  private static String currentNetwork;
  /**
   * Id of the last unit of type "rewarded" seen while parsing, across all networks.
   */
  private static String rewardedUnitId;

  public static final e_2 cache = new e_2(5);

  private static AdContainer createContainer(@NonNull View view, @Nullable String networkName) {
    AdContainer container = null;
    AdNetwork network = getOrCreateNetwork(view.getContext(), networkName);
    if (network != null) {
      container = network.createAdContainer(view);
    }
    // When the network is unknown or returns no container, the local network supplies one and
    // adNetworkState is set to -1 to record the fallback. A fresh, uncached LocalNetwork is used
    // only if getOrCreateNetwork returned null for "local".
    if (container == null) {
      container = (network = getOrCreateNetwork(view.getContext(), "local")) != null
          ? network.createAdContainer(view)
          : new LocalNetwork(null).createAdContainer(view);
      AppHelper.adNetworkState = -1;
    }
    return container;
  }

  private static AdInterstitial createInterstitial(@NonNull Context context,
                                                   @Nullable String networkName) {
    AdInterstitial ads = null;
    AdNetwork network = getOrCreateNetwork(context, networkName);
    if (network != null) {
      ads = network.createAdInterstitial(context);
    }
    // Same fallback as for banners, but adNetworkState is left unchanged. LocalNetwork returns
    // null for interstitials, so the result can still be null.
    if (ads == null) {
      ads = (network = getOrCreateNetwork(context, "local")) != null
          ? network.createAdInterstitial(context)
          : new LocalNetwork(null).createAdInterstitial(context);
    }
    return ads;
  }


  @Nullable
  private static AdNetwork getOrCreateNetwork(@NonNull Context context, @NonNull String name) {
    // A cached instance is returned directly, so each recognized network is created and
    // initialized at most once per process.
    AdNetwork network = (AdNetwork) networks.get(name);
    if (network == null) {
      NetworkConfig conf = (NetworkConfig) networkConfigs.get(name);
      AdNetworkParams params = null;
      // An optional factory class name from the config is instantiated by reflection as the
      // network's parameters. If loading or construction fails, the stack trace is printed and
      // params stays null.
      if (conf != null && conf.factory != null) {
        try {
          Class cls = context.getClassLoader().loadClass(conf.factory);
          params = (AdNetworkParams) cls.newInstance();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Only "admob" and "local" are recognized, and any other name returns null with nothing
      // cached. AdMobNetwork is loaded by class name, so a failure to load or construct it is
      // caught and also leaves the network null.
      switch (name) {
        case "admob":
          try {
            Class cls = context.getClassLoader().loadClass("us.evveno.android.ads.AdMobNetwork");
            network = (AdNetwork) cls.getConstructor(AdNetworkParams.class).newInstance(params);
          } catch (Exception e) {
            e.printStackTrace();
          }
          break;
        case "local":
          network = new LocalNetwork(params);
          break;
      }
      if (network != null) {
        // conf is null when the JSON has no entry for this name, which LocalNetwork's init
        // accepts.
        network.init(context, conf);
        networks.put(network.getName(), network);
        Logger.debug("AdsUtils", "Created network: " + network.getClass() + "/" + params);
      }
    }
    return network;
  }

  // banner height in dp, scaled to the screen size
  public static int getBannerHeight(Context context) {
    DisplayMetrics d = context.getResources().getDisplayMetrics();
    float width = d.widthPixels / d.density;
    // Height is capped at 15% of the screen height in dp and at 90. Example: a 360x640 dp screen
    // gives a cap of min(90, 96) = 90; since 360 is not above 432, the last branch gives
    // round(360/320*50) = 56, and max(56, 50) returns 56.
    int maxHeight = Math.min(90, Math.round(d.heightPixels / d.density * .15f));

    // Wider screens scale the 728x90 or 468x60 shapes or use a fixed 81 or 68. For example, an 800
    // dp wide screen gives round(800/728*90) = 99, cut to the cap. The outer max keeps the result
    // at least 50 even when the 15% cap is lower.
    return Math.max(
        width > 655 ? Math.min(maxHeight, Math.round(width / 728f * 90f))
            : width > 632 ? Math.min(maxHeight, Math.round(81f))
            : (width > 526 ? Math.min(maxHeight, Math.round(width / 468f * 60f))
                : (width > 432 ? Math.min(maxHeight, Math.round(68f)) : Math.min(maxHeight, Math.round(width / 320f * 50f)))),
        50
    );
  }

  public static int getRewardValue() {
    int value = 0;
    // The rewarded unit is looked up only in the current network's config. If it is not there, or
    // there is no current config, the value is 0.
    NetworkConfig conf = getNetworkConfig(currentNetwork);
    if (conf != null) {
      for (AdUnit unit : conf.adUnits) {
        if (unit.id.equals(rewardedUnitId)) {
          value = unit.value;
          break;
        }
      }
    }
    return value;
  }

  public static void loadConfig(Context context, int resId, String network) {
    // The raw resource stream is closed by try-with-resources, and an IOException is printed and
    // skips activateNetwork.
    try (InputStream is = context.getResources().openRawResource(resId);) {
      parseConfig(new InputStreamReader(is));
      activateNetwork(context, network);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private static void activateNetwork(Context context, String network) {
    // The current name is set before any instances are created; then an instance is created for
    // every configured network, not only the current one.
    currentNetwork = network;
    for (NetworkConfig c: (Collection<NetworkConfig>)networkConfigs.values()) {
      getOrCreateNetwork(context, c.name);
    }
  }

  public static void loadConfigFromJson(String json, String network) {
    try {
      // Empty JSON skips parsing. The switch happens only when an instance for that name already
      // exists, so a network named only in this JSON is not made current.
      if (!TextUtils.isEmpty(json)) {
        parseConfig(new StringReader(json));
      }
      if (!TextUtils.isEmpty(network) && networks.containsKey(network)) {
        currentNetwork = network;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private static NetworkConfig readNetworkConfig(String name, JsonReader reader) throws IOException {
    reader.beginObject();
    NetworkConfig config = new NetworkConfig();
    config.name = name;
    while (reader.hasNext()) {
      String propName = reader.nextName();
      switch (propName) {
        case "factory":
          config.factory = reader.nextString();
          break;
        case "rating":
          config.rating = reader.nextString();
          break;
        case "id":
          config.id = reader.nextString();
          break;
        case "adUnits":
          reader.beginArray();
          while(reader.hasNext()) {
            AdUnit unit = readAdUnit(reader);
            // Every rewarded unit overwrites rewardedUnitId, so with several the last one parsed
            // wins.
            if ("rewarded".equals(unit.type)) {
              rewardedUnitId = unit.id;
            }
            config.adUnits.add(unit);
          }
          reader.endArray();
          break;
        default:
          reader.skipValue();
          break;
      }
    }
    reader.endObject();
    return config;
  }

  private static void parseConfig(Reader reader) throws IOException {
    // Expects one JSON object whose property names are network names and whose values are each
    // read by readNetworkConfig.
    JsonReader json = new JsonReader(reader);
    json.beginObject();
    while (json.hasNext()) {
      String name = json.nextName();
      NetworkConfig config = readNetworkConfig(name, json);
      networkConfigs.put(name, config);
    }
    json.endObject();
  }

  private static AdUnit readAdUnit(JsonReader reader) throws IOException {
    reader.beginObject();
    AdUnit unit = new AdUnit();
    while (reader.hasNext()) {
      String name = reader.nextName();
      switch (name) {
        case "type":
          unit.type = reader.nextString();
          break;
        case "id":
          unit.id = reader.nextString();
          break;
        case "rating":
          unit.rating = reader.nextString();
          break;
        // Absent numeric fields keep their default of 0, which getRewardValue and slot sizing then
        // see.
        case "minWidth":
          unit.minWidth = reader.nextInt();
          break;
        case "minHeight":
          unit.minHeight = reader.nextInt();
          break;
        case "value":
          unit.value = reader.nextInt();
          break;
        default:
          reader.skipValue();
          break;
      }
    }
    reader.endObject();
    return unit;
  }

  public static NetworkConfig getNetworkConfig(String name) {
    return (NetworkConfig) networkConfigs.get(name);
  }

  public static AdContainer createBannerContainer(@NonNull View view) {
    return createContainer(view, currentNetwork);
  }

  public static AdInterstitial createInterstitialAd(@NonNull Context context) {
    return createInterstitial(context, currentNetwork);
  }

  public static AdNetwork getCurrentNetwork() {
    // Null when no instance exists for the current name.
    return (AdNetwork) networks.get(currentNetwork);
  }

  public static String getRewardedUnitId() {
    return rewardedUnitId;
  }

  public static boolean hasAds() {
    // True when ads are both supported and allowed by AdConsent, or when the rewarded unit carries
    // a positive value even if ads are not allowed.
    return (AdConsent.isAdSupported() && AdConsent.isAdAllowed()) || getRewardValue() > 0;
  }

  public static boolean shouldShowAds() {
    // Requires hasAds, then shows ads unless the user is ad-free while ads are allowed. Example:
    // ad-free with ads not allowed still returns true when a rewarded value keeps hasAds true.
    return hasAds() && (!AdConsent.isAdFree() || !AdConsent.isAdAllowed());
  }

  public static class Initializer implements androidx.startup.Initializer<AdUtils> {

    @Override
    @NonNull
    public List dependencies() {
      return Collections.emptyList();
    }

    @Override
    @NonNull
    public AdUtils create(@NonNull Context context) {
      // The network name comes from a string resource, and test mode swaps in the ads_test raw
      // config.
      String config = context.getResources().getString(AppResIds.adNetworkId);
      AdUtils.loadConfig(context, BuildFlags.testMode ? R.raw.ads_test : R.raw.ads, config);
      // applyConfig is handed to the live config's h method; it reads the remote "adNetworkId" and
      // "ads" strings.
      CommonApplication.getConfig().getLiveConfig().h(Initializer::applyConfig);

      return new AdUtils();
    }

    private static void applyConfig(AppConfig c) {
      String config = c.getString("adNetworkId");
      String ads = c.getString("ads");
      // remote ad config is ignored in test mode
      if (!BuildFlags.testMode) {
        AdUtils.loadConfigFromJson(ads, config);
      }
    }
  }

  public static class NetworkConfig {
    public String name;
    public String factory;
    public String rating;
    public String id;
    /**
     * Starts empty, so a config built by readNetworkConfig never has a null unit list.
     */
    public List<AdUnit> adUnits = new ArrayList<>();
  }

  public static class AdUnit {
    public String type;
    public String id;
    public String rating;
    public int minWidth;
    public int minHeight;
    /**
     * Reward amount for a rewarded unit, returned by getRewardValue.
     */
    public int value;
  }
}
