// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.mediation.MediationAdRequest
// (the SDK is not available here). Used only as a parameter type by the custom event banners.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
