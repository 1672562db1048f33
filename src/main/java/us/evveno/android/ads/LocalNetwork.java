/*
 * Fallback ad network named "local" that needs no setup: its banner is a plain BasicAdContainer
 * around the view's ad container, and it offers no interstitial, so callers must handle null.
 */
package us.evveno.android.ads;

import a8.AdResIds;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import y7.AdContainer;
import y7.AdInterstitial;
import y7.AdNetworkParams;
import y7.BasicAdContainer;

public class LocalNetwork extends AdNetwork {

  public LocalNetwork(AdNetworkParams params) {
    super(params);
  }

  @NonNull
  @Override
  public String getName() {
    return "local";
  }

  @Override
  public void init(@NonNull Context appContext, @Nullable AdUtils.NetworkConfig conf) {
    // do nothing
  }

  @Nullable
  @Override
  public AdContainer createAdContainer(@NonNull View view) {
    ViewGroup v = view.findViewById(AdResIds.adContainer);
    return new BasicAdContainer(this, v);
  }

  @Nullable
  @Override
  public AdInterstitial createAdInterstitial(@NonNull Context context) {
    return null;
  }
}
