/*
 * Checks and unpacks the Properties that the YuMe providers need. It pulls out the context and
 * controller id, finds the provider listener for that controller id, and reads the domain and
 * server from the "ASYume" object in the third-party ad data. It then builds the YuMeAdParams that
 * the interstitial provider passes to the SDK at init. Each precondition failure throws from the
 * constructor, so a config object only exists when all values are present.
 */
package com.evriria.sdk.adapter.asyume;

import android.content.Context;
import android.os.Build;

import com.evriria.sdk.controller.listener.ProviderListener;
import com.evriria.sdk.controller.listener.ProviderListenerLocator;
import com.evriria.sdk.model.ad.ThirdPartyProviderAd;
import com.yume.android.sdk.YuMeAdParams;
import com.yume.android.sdk.YuMeStorageMode;

import java.util.Properties;

import lombok.SneakyThrows;

public class ASYumeConfig {

    private Context context;

    private ProviderListener providerListener;

    private String controllerId;

    private String domain;

    private String server;

    /**
     * These are built once per config. The server URL is reachable only through this object,
     * because the server field has no getter.
     */
    private YuMeAdParams yuMeAdParams;

    public Context getContext() {
        return context;
    }

    public ProviderListener getProviderListener() {
        return providerListener;
    }

    public String getControllerId() {
        return controllerId;
    }

    public String getDomain() {
        return domain;
    }

    public YuMeAdParams getYuMeAdParams() {
        return yuMeAdParams;
    }

    /**
     * SneakyThrows lets the checked JSONException from the JSON lookups escape, even though the
     * constructor declares no checked exceptions.
     */
    @SneakyThrows
    public ASYumeConfig(Properties properties) {
        // Devices below API 8 are rejected before any property is read.
        if (Build.VERSION.SDK_INT < 8) {
            throw new IllegalStateException("YuMe does not support SDK lower than 8");
        }

        if (properties.get("context") == null) {
            throw new IllegalArgumentException(
                    "properties does not contain context");
        }
        this.context = (Context) properties.get("context");

        if (properties.get("controllerId") == null) {
            throw new IllegalArgumentException(
                    "properties does not contain controllerId");
        }
        this.controllerId = (String) properties.get("controllerId");

        if (properties.get("providerAd") == null) {
            throw new IllegalArgumentException(
                    "properties does not contain providerAd");
        }

        // Only the key's presence is checked. A value of another type fails this cast with
        // ClassCastException.
        ThirdPartyProviderAd providerAd = (ThirdPartyProviderAd) properties.get("providerAd");

        // The listener is looked up by controller id, so it must be registered for that id before
        // the provider is configured.
        providerListener = ProviderListenerLocator.getProviderListener(controllerId);
        if (providerListener == null) {
            throw new IllegalArgumentException(
                    "Could not locate provider listener. Cannot continue.");
        }

        // A missing "ASYume" object or "domain" key makes getString throw JSONException before
        // this check runs. The check itself rejects an empty string.
        this.domain = providerAd.getData().getJSONObject("ASYume").getString("domain");

        if (domain == null || domain.length() == 0) {
            throw new IllegalArgumentException("properties does not contain key 'domain");
        }

        this.server = providerAd.getData().getJSONObject("ASYume").getString("server");

        if (server == null || server.length() == 0) {
            throw new IllegalArgumentException("properties does not contain key 'server");
        }

        // The storage size, ad and video timeouts, external storage mode and survey support are
        // fixed values, the same for every config. Only the server and domain come from the ad
        // data.
        this.yuMeAdParams = new YuMeAdParams();
        this.yuMeAdParams.adServerUrl = server;
        this.yuMeAdParams.domainId = domain;
        this.yuMeAdParams.storageSize = 10f;
        this.yuMeAdParams.adTimeout = 8;
        this.yuMeAdParams.videoTimeout = 8;
        this.yuMeAdParams.eStorageMode = YuMeStorageMode.EXTERNAL_STORAGE;
        this.yuMeAdParams.bSupportSurvey = true;
    }
}
