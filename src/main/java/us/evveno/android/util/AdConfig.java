package us.evveno.android.util;

/**
 * Build switches read across the app. The release values are set here; tests may change them.
 * enabled turns on logging (LogHelper), disabled makes SignatureVerifier.isKnownSignature always
 * false, useTestAds picks the test ad unit, showRateAlways opens the rate screen at every start,
 * forceCheck runs the update check at every start.
 */
public class AdConfig {

	public static boolean enabled = false;

	public static boolean disabled = false;

	public static boolean useTestAds = false;

	public static boolean showRateAlways = false;

	public static boolean forceCheck = false;

	public static boolean isRelease = true;

}
