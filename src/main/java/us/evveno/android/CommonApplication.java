/*
 * Sets up process-wide state when the application starts and exposes the resulting config, events
 * and store objects through static getters. onCreate restores the channel id and night-mode theme
 * from preferences and builds the startup components through AppInitializer. It then initializes
 * ad consent and routes library errors into the events log. Only after that does it register
 * itself for activity lifecycle callbacks, and the static getters return null until onCreate has
 * run.
 */
package us.evveno.android;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.startup.AppInitializer;

import m8.ThemeMapper;

import q8.AppHelper;
import q8.AdConsent;
import q8.InitHelper;
import q8.PrefsHelper;

import l9.ErrorListener;

import us.evveno.android.ads.AdUtils;
import us.evveno.android.app.AppConfig;
import us.evveno.android.app.AppEvents;
import us.evveno.android.store.AppStore;

public class CommonApplication extends Application implements Application.ActivityLifecycleCallbacks {
  private static AppConfig config;
  private static AppEvents events;
  private static AppStore store;

  @Override
  public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    // AppHelper.updateConfiguration is applied to each new activity only on API 24 (N) and above;
    // on older releases the activity is left as created.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      AppHelper.updateConfiguration(activity);
    }
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Reapplies the same configuration update to the application context whenever the system
    // configuration changes.
    AppHelper.updateConfiguration(this);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    AppHelper.init(this);
    SharedPreferences p = PrefsHelper.getPreferences(this);
    // A channel id already held by AppHelper after init wins, and the stored preference value is
    // only a fallback. If both are empty, the channel is left unset.
    String channelId = AppHelper.channelId;
    if (TextUtils.isEmpty(channelId)) {
      channelId = PrefsHelper.getChannelId(p);
    }
    if (!TextUtils.isEmpty(channelId)) {
      AppHelper.setChannelId(this, channelId);
    }
    // With no stored theme the default night mode is kept; otherwise the stored name is mapped to
    // an AppCompat night mode before any activity is created.
    String theme = p.getString("theme", null);
    if (theme != null) {
      AppCompatDelegate.setDefaultNightMode(ThemeMapper.toNightMode(theme));
    }
    AppInitializer app = AppInitializer.getInstance(this);
    // Config must be stored before the AdUtils component runs, because its initializer reads
    // CommonApplication.getConfig() and declares no dependencies of its own.
    config = app.initializeComponent(AppConfig.Initializer.class);
    events = app.initializeComponent(AppEvents.Initializer.class);
    store = app.initializeComponent(AppStore.Initializer.class);
    app.initializeComponent(AdUtils.Initializer.class);
    InitHelper.init(this);
    AdConsent.init(p, this);
    // Errors reported through ErrorListener are logged as events under the "Calc" category, which
    // relies on events having been assigned just above.
    ErrorListener.setListener(new ErrorListener() {
      @Override
      public void onError(String message, Throwable throwable) {
        getEventsInternal().logError("Calc", message, throwable);
      }
    });

    // Registered last so onActivityStarted and onActivityStopped never see a null events field.
    registerActivityLifecycleCallbacks(this);
  }

  static AppEvents getEventsInternal() {
    return events;
  }

  public static AppConfig getConfig() {
    return config;
  }

  public static AppEvents getEvents() {
    return events;
  }

  public static AppStore getStore() {
    return store;
  }

  @Override
  public void onActivityStarted(Activity activity) {
    events.activityStart(activity);
  }

  @Override
  public void onActivityStopped(Activity activity) {
    events.activityStop(activity);
  }

  @Override
  public void onActivityResumed(Activity activity) {
    // no-op
  }

  @Override
  public void onActivityPaused(Activity activity) {
    // no-op
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    // no-op
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    // no-op
  }
}
