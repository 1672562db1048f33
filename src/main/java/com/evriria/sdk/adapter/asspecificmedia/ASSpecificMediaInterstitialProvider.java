/*
 * Shows a Vindico video ad full screen as an interstitial. It follows the banner provider's flow
 * with the same class and API 15 checks, the same attempt, impression and failure reporting, and
 * the same config object. The difference is that the SDK renders the ad itself, so no host view is
 * needed.
 */
package com.evriria.sdk.adapter.asspecificmedia;

import android.os.Build;

import com.evriria.sdk.EvriRiaEvent;
import com.evriria.sdk.adapter.Provider;
import com.evriria.sdk.controller.listener.EvriRiaEventListenerLocator;
import com.evriria.sdk.utils.ReflectionUtils;
import com.vindico.common.AdType;
import com.vindicogroup.android.vindico.AdFacade;
import com.vindicogroup.android.vindico.Vindico;

import java.util.Properties;

import org.json.JSONException;

public class ASSpecificMediaInterstitialProvider implements Provider {

    ASSpecificMediaConfig asSpecificMediaConfig;

    /**
     * This constructor is public, so calling it directly skips the class and API-level checks that
     * getInstance performs.
     */
    public ASSpecificMediaInterstitialProvider(Properties properties) throws JSONException {
        this.asSpecificMediaConfig = new ASSpecificMediaConfig(properties);
    }

    public static Provider getInstance(Properties properties) throws JSONException {
        if (!ReflectionUtils.canFindClass("com.vindicogroup.android.vindico.AdFacade")) {
            throw new IllegalStateException("could not find class.  failing over");
        }
        if (Build.VERSION.SDK_INT < 15) {
            throw new RuntimeException(String.format("vindico SDK requires API 15+ calls.  Current API is %d", Build.VERSION.SDK_INT));
        }
        return new ASSpecificMediaInterstitialProvider(properties);
    }

    @Override
    public void requestAd() {
        try {
            Vindico v = new Vindico();
            asSpecificMediaConfig.getProviderListener().onProviderAttempt();
            // AdType.Video is requested here, whereas the banner provider uses AdType.Display.
            v.getAd(asSpecificMediaConfig.getContext(), asSpecificMediaConfig.getLocationId(), AdType.Video, new Vindico.IAdListener() {
                @Override
                public void onAdUnavailable() {
                    asSpecificMediaConfig.getProviderListener().onProviderFailure();
                }

                @Override
                public void onAdAvailable(final AdFacade adFacade) {
                    // The SDK draws the interstitial from the config's context, and null is passed
                    // as the second argument. An impression is reported as soon as this call
                    // returns.
                    adFacade.renderAsInterstitial(asSpecificMediaConfig.getContext(), null);
                    asSpecificMediaConfig.getProviderListener().onProviderImpression();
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
