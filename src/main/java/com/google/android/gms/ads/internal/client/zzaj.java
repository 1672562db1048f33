package com.google.android.gms.ads.internal.client;

import com.google.android.gms.ads.internal.formats.NativeAdOptionsParcel;
import com.google.android.gms.internal.gm;
import com.google.android.gms.internal.gp;
import com.google.android.gms.internal.gs;
import com.google.android.gms.internal.gv;

/**
 * Implementation that ignores all configuration except the stored listener
 * and hands out a loader bound to this instance.
 */
public class zzaj extends zzs.zza {

    /**
     * Null until zzb(zzq) runs; holds only the latest listener.
     */
    zzq a;

    @Override
    public void zza(NativeAdOptionsParcel parcel) {
    }

    @Override
    public void zza(gm videoOptionsParcel) {
    }

    @Override
    public void zza(gp value) {
    }

    @Override
    public void zza(String s, gv first, gs second) {
    }

    @Override
    public void zzb(zzq listener) {
        // A later call replaces the earlier listener; null is stored as given.
        this.a = listener;
    }

    @Override
    public void zzb(zzy value) {

    }

    @Override
    public zzr zzes() {
        // Each call returns a new object built with this instance; none is cached.
        return new d(this);
    }
}
