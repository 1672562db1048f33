/*
 * Shows a Vindico display ad as HTML inside a web view that is added to a caller-supplied
 * ViewGroup. getInstance checks that the SDK is present and that the device runs API 15 or later
 * before it builds the provider. requestAd reports an attempt, then waits for the asynchronous
 * Vindico listener, which reports an impression or a failure. The context, location id, controller
 * id and provider listener all come from an ASSpecificMediaConfig built from the same Properties.
 */
package com.evriria.sdk.adapter.asspecificmedia;

import android.os.Build;
import android.view.ViewGroup;

import com.evriria.sdk.EvriRiaEvent;
import com.evriria.sdk.adapter.Provider;
import com.evriria.sdk.controller.listener.EvriRiaEventListenerLocator;
import com.evriria.sdk.utils.ReflectionUtils;
import com.evriria.sdk.view.component.ASWebView;
import com.vindico.common.AdType;
import com.vindicogroup.android.vindico.AdFacade;
import com.vindicogroup.android.vindico.Vindico;

import java.util.Properties;

import org.json.JSONException;

public class ASSpecificMediaBannerProvider implements Provider {

    ViewGroup viewGroup;

    ASSpecificMediaConfig asSpecificMediaConfig;

    /**
     * The constructor is private, so each instance passes through getInstance's checks. A missing
     * viewGroup throws IllegalArgumentException before the config is parsed.
     */
    private ASSpecificMediaBannerProvider(Properties properties) throws JSONException {
        if (properties.get("viewGroup") == null) {
            throw new IllegalArgumentException(
                    "properties does not contain viewGroup");
        }
        this.viewGroup = (ViewGroup) properties.get("viewGroup");
        this.asSpecificMediaConfig = new ASSpecificMediaConfig(properties);
    }

    public static Provider getInstance(Properties properties) throws JSONException {
        // Checking by class name means a build without the Vindico SDK fails here with
        // IllegalStateException, before any Vindico type is used.
        if (!ReflectionUtils.canFindClass("com.vindicogroup.android.vindico.AdFacade")) {
            throw new IllegalStateException("could not find class.  failing over");
        }
        if (Build.VERSION.SDK_INT < 15) {
            throw new RuntimeException(String.format("vindico SDK requires API 15+ calls.  Current API is %d", Build.VERSION.SDK_INT));
        }
        return new ASSpecificMediaBannerProvider(properties);
    }

    @Override
    public void requestAd() {
        try {
            Vindico v = new Vindico();
            // The attempt is reported before getAd, so every later failure or impression callback
            // follows an attempt.
            asSpecificMediaConfig.getProviderListener().onProviderAttempt();
            v.getAd(asSpecificMediaConfig.getContext(), asSpecificMediaConfig.getLocationId(), AdType.Display, new Vindico.IAdListener() {
                @Override
                public void onAdUnavailable() {
                    asSpecificMediaConfig.getProviderListener().onProviderFailure();
                }

                @Override
                public void onAdAvailable(final AdFacade adFacade) {
                    // Each available ad adds a new ASWebView to viewGroup. A repeated request adds
                    // another view and does not replace the earlier one.
                    ASWebView asWebView = new ASWebView(asSpecificMediaConfig.getContext());
                    viewGroup.addView(asWebView);
                    asWebView.loadData(adFacade.getAdResponse().getAd().getPayload(), "text/html", "UTF-8");
                    asSpecificMediaConfig.getProviderListener().onProviderImpression();
                    // The impression goes both to the per-provider listener and to the event
                    // listeners registered for this controller id.
                    EvriRiaEventListenerLocator.fireEvent(asSpecificMediaConfig.getControllerId(), EvriRiaEvent.AD_IMPRESSION);
                }

                @Override
                public void onError(Exception e) {
                    asSpecificMediaConfig.getProviderListener().onProviderFailure();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            asSpecificMediaConfig.getProviderListener().onProviderFailure();
        } catch (Error e) {
            e.printStackTrace();
            asSpecificMediaConfig.getProviderListener().onProviderFailure();
        }
    }
}
