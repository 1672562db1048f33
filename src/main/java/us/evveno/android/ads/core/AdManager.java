/*
 * Keeps ad settings and a registry of networks by name in static fields, so configure and
 * registerNetwork must run before banners are built. getAdUnitId checks the parsed size rules in
 * order, and initBanner passes a container to the named network, which returns the lifecycle
 * object.
 */
package us.evveno.android.ads.core;

import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.evveno.android.util.Environment;

public class AdManager {
    private static String defaultNetwork;
    private static String defaultAdUnitId;
    private static String rewardedAdUnitId;
    /**
     * Holds the five most recent entries, keyed by load time in milliseconds; two loads in the
     * same millisecond share one entry.
     */
    public static final android.util.LruCache<Long, String> mediationHistory =
            new android.util.LruCache<>(5);
    private static Map<String, AdNetwork> networks = new HashMap<String, AdNetwork>();
    private static List<AdSizeRule> sizeRules = new ArrayList<AdSizeRule>();

    /**
     * Empty or null arguments keep earlier values, and rules from repeated calls add to the
     * earlier ones.
     */
    public static void configure(String network, String adUnitId, String adSizeRule) {
        if (!TextUtils.isEmpty(network)) {
            defaultNetwork = network;
        }
        if (!TextUtils.isEmpty(adUnitId)) {
            defaultAdUnitId = adUnitId;
        }
        if (!TextUtils.isEmpty(adSizeRule)) {
            // Entries "minWidth:minHeight:adUnitId" or "rewarded:adUnitId", separated by '|'
            for (String s : adSizeRule.split("\\|")) {
                if (!TextUtils.isEmpty(s)) {
                    String[] parts = s.split(":");
                    if (parts.length == 3) {
                        AdSizeRule rule = new AdSizeRule();
                        // A non-numeric width or height throws NumberFormatException, and the
                        // remaining entries are not parsed.
                        rule.minWidth = Integer.parseInt(parts[0]);
                        rule.minHeight = Integer.parseInt(parts[1]);
                        rule.adUnitId = parts[2];
                        sizeRules.add(rule);
                    } else if (parts.length == 2 && "rewarded".equals(parts[0])) {
                        rewardedAdUnitId = parts[1];
                    }
                }
            }
        }
    }

    /**
     * The first rule in insertion order whose minimums both fit wins. With rules 728:90:A then
     * 320:50:B, a 400x60 request gets B and a 300x50 request gets the default, which is null if
     * never configured.
     */
    public static String getAdUnitId(int width, int height) {
        String adUnitId = defaultAdUnitId;
        for (AdSizeRule rule : sizeRules) {
            if (width >= rule.minWidth && height >= rule.minHeight) {
                adUnitId = rule.adUnitId;
                break;
            }
        }
        return adUnitId;
    }

    public static void registerNetwork(AdNetwork network) {
        networks.put(network.getName(), network);
    }

    public static AdLifecycle initDefaultBanner(View container) {
        return initBanner(container, defaultNetwork);
    }

    public static AdLifecycle initBanner(View container, String networkName) {
        AdLifecycle lifecycle;
        AdNetwork adNetwork = networks.get(networkName);
        if (adNetwork != null) {
            lifecycle = adNetwork.init(container);
        } else {
            // An unregistered or null network name sets Environment.attemptCount to -1 and yields
            // null, so callers must handle a null lifecycle.
            Environment.attemptCount = -1;
            lifecycle = null;
        }
        return lifecycle;
    }
}
