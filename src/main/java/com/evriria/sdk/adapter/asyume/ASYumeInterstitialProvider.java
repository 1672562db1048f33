/*
 * Plays a YuMe preroll video as an interstitial inside a dedicated YuMeActivity. requestAd only
 * reports an attempt and starts that activity. The ad runs once onViewReady hands over the
 * activity: on first use it creates and initializes the SDK interface, and later it reuses the
 * interface. The SDK event listener set up in initYumeSDK turns events into impression,
 * completion, finished and failure reports, and finishes the activity on final outcomes. The
 * shared state across these methods is the singleton, its config, the SDK interface and the
 * current activity. pause and kill stop or deinitialize the SDK.
 */
package com.evriria.sdk.adapter.asyume;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.evriria.sdk.EvriRiaEvent;
import com.evriria.sdk.adapter.Provider;
import com.evriria.sdk.controller.listener.EvriRiaEventListenerLocator;
import com.evriria.sdk.utils.EvriRiaLog;
import com.evriria.sdk.utils.ReflectionUtils;
import com.yume.android.sdk.YuMeAdBlockType;
import com.yume.android.sdk.YuMeAdEvent;
import com.yume.android.sdk.YuMeAppInterface;
import com.yume.android.sdk.YuMeException;
import com.yume.android.sdk.YuMeParentViewInfo;
import com.yume.android.sdk.YuMeSDKInterface;
import com.yume.android.sdk.YuMeSDKInterfaceImpl;

import java.util.Properties;

public class ASYumeInterstitialProvider implements Provider {

    ASYumeConfig asYumeConfig;
    private static ASYumeInterstitialProvider instance;
    private static Object monitor = new Object();
    /**
     * This field is created by the first onViewReady and kept across requests. Until then it is
     * null, and pause and kill do nothing.
     */
    YuMeSDKInterface yuMeSDKInterface;

    /**
     * This is the activity currently hosting the ad, replaced on each onViewReady. The listener
     * callbacks check it for null because events can arrive while it is unset.
     */
    YuMeActivity activity;

    private ASYumeInterstitialProvider() {

    }

    /**
     * Only the config is replaced. The SDK interface and the activity stay from earlier requests.
     */
    public void configure(Properties properties) {
        asYumeConfig = new ASYumeConfig(properties);
    }

    /**
     * This works like the banner provider: the instance is created once and reconfigured with each
     * call's properties under the lock.
     */
    public static Provider getInstance(Properties properties) {
        if (!ReflectionUtils.canFindClass("com.yume.android.sdk.YuMeSDKInterface")) {
            throw new IllegalStateException("could not find class.  failing over");
        }
        synchronized (monitor) {
            if (instance == null) {
                instance = new ASYumeInterstitialProvider();
            }
            instance.configure(properties);
        }
        return instance;
    }

    /**
     * This returns the existing instance without reconfiguring it. It throws IllegalStateException
     * if the version that takes properties has never been called.
     */
    public static Provider getInstance() {
        synchronized (monitor) {
            if (instance == null) {
                throw new IllegalStateException("Need to call with properties first");
            }
        }
        return instance;
    }

    @Override
    public void requestAd() {
        // Only the attempt is reported here. The outcome comes later, through SDK events once the
        // activity reaches onViewReady.
        asYumeConfig.getProviderListener().onProviderAttempt();
        Intent intent = new Intent(asYumeConfig.getContext(), YuMeActivity.class);
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // The controller id is carried under "controllerId" inside a Bundle stored as the
        // "payload" extra.
        bundle.putString("controllerId", asYumeConfig.getControllerId());
        intent.putExtra("payload", bundle);
        asYumeConfig.getContext().startActivity(intent);
    }

    /**
     * The steps run in order: register the listener with the config's params, set the activity's
     * frame layout as the parent view, then prepare the PREROLL block. Any exception along the way
     * reports a failure and closes the activity.
     */
    private void initYumeSDK() throws YuMeException {
        try {
            yuMeSDKInterface.YuMeSDK_Init((asYumeConfig.getYuMeAdParams()), new YuMeAppInterface() {

                @Override
                public void YuMeApp_EventListener(YuMeAdBlockType type, YuMeAdEvent event, String msg) {

                    try {
                        switch (event) {
                            case AD_READY:
                                EvriRiaLog.d(this.getClass().getName(), "AD_READY");
                            break;
                            case AD_AND_ASSETS_READY:
                                EvriRiaLog.d(this.getClass().getName(), "AD_AND_ASSETS_READY");
                                // Playback starts only once both the ad and its assets are ready;
                                // AD_READY alone just logs. The activity's hidden views are
                                // revealed after the show call.
                                yuMeSDKInterface.YuMeSDK_ShowAd(YuMeAdBlockType.PREROLL);
                                if (activity != null) {
                                    activity.showHiddenViews();
                                }
                            break;

                            case AD_NOT_READY:
                                EvriRiaLog.d(this.getClass().getName(), "AD_NOT_READY");
                                // AD_NOT_READY and AD_ERROR report a failure and close the
                                // activity.
                                asYumeConfig.getProviderListener().onProviderFailure();
                                if (activity != null) {
                                    activity.finish();
                                }
                            break;

                            case AD_PRESENT:
                                EvriRiaLog.d(this.getClass().getName(), "AD_PRESENT");
                            break;

                            case AD_PLAYING:
                                EvriRiaLog.d(this.getClass().getName(), "AD_PLAYING");
                                // The impression is counted when playback starts, not when the ad
                                // becomes ready.
                                asYumeConfig.getProviderListener().onProviderImpression();
                                EvriRiaEventListenerLocator.fireEvent(asYumeConfig.getControllerId(), EvriRiaEvent.AD_IMPRESSION);
                            break;

                            case AD_ABSENT:
                                EvriRiaLog.d(this.getClass().getName(), "AD_ABSENT");
                                // AD_ABSENT and AD_EXPIRED report a failure but leave the activity
                                // open.
                                asYumeConfig.getProviderListener().onProviderFailure();
                            break;

                            case AD_COMPLETED:
                                EvriRiaLog.d(this.getClass().getName(), "AD_COMPLETED");
                                // The completion event for the controller fires before
                                // onProviderFinished, and then the activity closes.
                                EvriRiaEventListenerLocator.fireEvent(asYumeConfig.getControllerId(), EvriRiaEvent.AD_COMPLETED);
                                asYumeConfig.getProviderListener().onProviderFinished();
                                if (activity != null) {
                                    activity.finish();
                                }
                            break;

                            case AD_ERROR:
                                EvriRiaLog.d(this.getClass().getName(), "AD_ERROR");
                                asYumeConfig.getProviderListener().onProviderFailure();
                                if (activity != null) {
                                    activity.finish();
                                }
                            break;

                            case AD_EXPIRED:
                                EvriRiaLog.d(this.getClass().getName(), "AD_EXPIRED");
                                asYumeConfig.getProviderListener().onProviderFailure();
                            break;

                        }

                    } catch (YuMeException e) {
                        EvriRiaLog.e(this.getClass().getName(), "There was an error with yume listener sdk2sdk2");
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }

                @Override
                public Context YuMeApp_GetApplicationContext() {
                    // Both context callbacks depend on the current activity and return null until
                    // onViewReady has set it.
                    return (activity == null ? null : activity.getApplicationContext());
                }

                @Override
                public Context YuMeApp_GetActivityContext() {
                    return activity;
                }

                @SuppressWarnings("deprecation")
                @Override
                public YuMeParentViewInfo YuMeApp_GetParentViewInfo() {
                    // Without an activity or an application context this returns null. Otherwise
                    // it reports the full default display at the origin with no bar offset; for
                    // example, a 1080x1920 display gives width 1080, height 1920, left 0 and top
                    // 0.
                    YuMeParentViewInfo parentViewInfo = null;

                    if (activity != null) {
                        Context context = activity.getApplicationContext();
                        if (context != null) {
                            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                            Display display = wm.getDefaultDisplay();
                            DisplayMetrics mMetrics = new DisplayMetrics();

                            display.getMetrics(mMetrics);
                            parentViewInfo = new YuMeParentViewInfo();
                            parentViewInfo.width = mMetrics.widthPixels;
                            parentViewInfo.height = mMetrics.heightPixels;

                            parentViewInfo.left = 0;
                            parentViewInfo.top = 0;
                            parentViewInfo.statusBarAndTitleBarHeight = 0;
                        }
                    }
                    return parentViewInfo;

                }
            });

            // The parent view is attached after SDK init and before the preroll block is prepared.
            yuMeSDKInterface.YuMeSDK_SetParentView(activity.getFrameLayout());
            yuMeSDKInterface.YuMeSDK_InitAd(YuMeAdBlockType.PREROLL);
        } catch (Exception e) {
            this.asYumeConfig.getProviderListener().onProviderFailure();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * The first call creates the interface and initializes it. Later calls reattach the existing
     * interface to the new activity's layout and show the preroll again. If that throws
     * YuMeException, the SDK is deinitialized and initialized again. If the deinit or the init
     * throws YuMeException, init is tried once more, and the activity is finished if that also
     * throws. Other exceptions from the recovery finish the activity and report a failure.
     */
    public void onViewReady(YuMeActivity activity) {
        this.activity = activity;
        if (yuMeSDKInterface == null) {
            yuMeSDKInterface = new YuMeSDKInterfaceImpl();
            try {
                initYumeSDK();
            } catch (YuMeException e) {
                // The activity is closed here without reporting a failure.
                this.activity.finish();
            }
        } else {
            try {
                yuMeSDKInterface.YuMeSDK_SetParentView(this.activity.getFrameLayout());
                yuMeSDKInterface.YuMeSDK_ShowAd(YuMeAdBlockType.PREROLL);
            } catch (YuMeException e) {
                try {
                    yuMeSDKInterface.YuMeSDK_DeInit();
                    initYumeSDK();
                } catch (YuMeException e1) {
                    try {
                        initYumeSDK();
                    } catch (YuMeException e2) {
                        e1.printStackTrace();
                        if (this.activity != null) {
                            this.activity.finish();
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (this.activity != null) {
                        this.activity.finish();
                    }
                    this.asYumeConfig.getProviderListener().onProviderFailure();
                }
            }
        }
    }

    /**
     * This stops the current ad if the SDK was ever created. An error is only logged and is not
     * reported to the provider listener.
     */
    public void pause() {
        try {
            if (yuMeSDKInterface != null) {
                yuMeSDKInterface.YuMeSDK_StopAd();
            }
        } catch (YuMeException e) {
            EvriRiaLog.e(this.getClass().getName(), "There was an error calling StopAd on yume sdk2sdk2");
        }
    }

    /**
     * DeInit leaves yuMeSDKInterface set, so a later onViewReady takes the reuse branch instead of
     * creating a new interface.
     */
    public void kill() {
        try {
            if (yuMeSDKInterface != null) {
                yuMeSDKInterface.YuMeSDK_DeInit();
            }
        } catch (YuMeException e) {
            EvriRiaLog.e(this.getClass().getName(), "There was an error calling DeInt on yume sdk2sdk2");
        }
    }
}
