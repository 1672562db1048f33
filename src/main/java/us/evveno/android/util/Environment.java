/*
 * Keeps process-wide static state: build and resource settings, device flags, license and lock
 * status, and the shared dictionary and library loader. initialize(Context) should run before
 * RequestHelper builds user agents or URLs, because those read product, versionCode, variant and
 * baseUrl from here. initDictionary and startSession create their objects once and keep them for
 * reuse. createLicenseChecker falls back to a plain ExecutorContext when no loaded library is
 * available. The three VersionGate instances answer isActive from the lock, unlock and upgrade
 * flags, together with each gate's own version check.
 */
package us.evveno.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;

import us.evveno.android.common.IntegerResources;
import us.evveno.android.common.StringResources;
import us.evveno.android.frac.base.KeyboardResourceIds;
import us.evveno.android.layout.OperatorDictionary;
import us.evveno.android.lib.LibraryLoader;
import us.evveno.context.ChildExecutorContext;
import us.evveno.context.ExecutorContext;
import us.evveno.expr.CalcContext;

public class Environment {

	public static boolean isDebugLogging;
	public static boolean isDebuggerAttached;
	public static boolean isEmulator;
	public static boolean isSdkBuild;
	
	public static boolean isTablet;

	/** Opens the left drawer on resume until the user has used it (saved in pref openLeftDrawer). */
	public static boolean openLeftDrawer;
	/** Ad mode, read by the ad listeners. */
	public static int mode;
	
	public static String variant;
	public static String language;
	
	public static String buildTag;
	
	public static int[] retryDelays;
	public static boolean isOffline;
	
	public static String label;

	public static String product;

	public static String preferencesName;

	public static int versionCode;

	public static String baseUrl;	
	
	public static boolean isLicensed;
	public static boolean isUpgraded;
	
	public static boolean isUnlocked;
	public static int attemptCount;
	public static boolean isLockedOut;
	public static boolean isPendingUpgrade;
	
	public static OperatorDictionary dictionary;
	public static LibraryLoader sessionManager;

	public static int sessionId;
	
	static {
		// Zero means no session id has been drawn yet. initialize only assigns one while the value
		// is still zero, so repeated calls keep the same id for the life of the process.
		sessionId = 0;
	}
	
	public static void initialize(Context context) {
		Resources r = context.getResources();

		product = r.getString(StringResources.product);
		// The resource value is only a fallback. It is overwritten below by the installed
		// package's versionCode when the package manager lookup succeeds.
		versionCode = r.getInteger(IntegerResources.version_code);
		variant = r.getString(StringResources.variant);
		language = r.getString(StringResources.language);
		preferencesName = r.getString(StringResources.preferences);
		baseUrl = r.getString(StringResources.base_url);

		// Any failure here is logged and leaves the resource value in place instead of aborting
		// initialization.
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			LogHelper.error("Environment", "Package not found. could not get version code.");
		}
		catch (Exception ex) {
			LogHelper.error("Environment", "Unknown error. could not get version code.", ex);
		}

		isDebuggerAttached = android.os.Debug.isDebuggerConnected();
		// These are heuristic flags taken from substrings of the build fingerprint and product
		// name.
		isEmulator = Build.FINGERPRINT.contains("generic"); //$NON-NLS-1$
		isSdkBuild = Build.PRODUCT.contains("sdk"); //$NON-NLS-1$

		if (sessionId == 0) {
			// Math.random() lies in [0,1), so r*999+1 lies in [1,1000) and the cast gives 1 to
			// 999, never 0. For example, r=0.5 gives 500.5, which becomes 500.
			sessionId = (int) (Math.random() * 999 + 1);
		}
	}

	public static void initDictionary(Resources r) {
		// The dictionary is parsed from the XML resource once and cached. Later calls return
		// without reparsing, even when they pass a different Resources.
		if (dictionary == null) {
			XmlResourceParser dataIn = r.getXml(KeyboardResourceIds.mdictionary);
			dictionary = new OperatorDictionary(r, dataIn);
		}
	}

	public static void startSession(Context context) {
		if (sessionManager == null) {
			sessionManager = new LibraryLoader(context);
		}
		// reload runs on every call, including the call that just created the loader.
		sessionManager.reload(context);
	}
	
	/**
	 * Wraps the loaded library's CalcContext in a ChildExecutorContext. When there is no session,
	 * or it returns no library, a fresh ExecutorContext is used instead.
	 */
	public static CalcContext createLicenseChecker() {
		if (sessionManager != null) {
			CalcContext licenseChecker = sessionManager.getLibrary();
			if (licenseChecker != null) {
				return new ChildExecutorContext(licenseChecker);
			}
		}

		return new ExecutorContext();
	}

	// Activity start methods

	public static void startMainActivity(Context context) {
		Resources r = context.getResources();
		// The activity class name comes from a string resource and is loaded reflectively. A
		// missing class surfaces as ActivityNotFoundException, the same type startActivity throws
		// for intents that cannot be resolved.
		String className = r.getString(StringResources.start_activity);
		
		try {
			Class<?> clazz = context.getClassLoader().loadClass(className);
			Intent next = new Intent(context, clazz);
			// CLEAR_TOP brings an existing instance forward and finishes the activities above it
			// in the task, instead of stacking another copy.
			next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(next);
		}
		catch (ClassNotFoundException e) {
			throw new ActivityNotFoundException(className);
		}
	}

	public static final VersionGate updateGate = new VersionGate() {

		@Override
		public void checkExpiry(Context context) {
			// Hashes the installed package's signing certificates. When none matches the known
			// list, it sets the locked-out state that isActive reports.
			String[] keys = SignatureVerifier.getPackageSignatures(
					context,
					context.getPackageName());

			boolean isAccepted = SignatureVerifier.isKnownSignature(keys);

			if (!isAccepted || Boolean.FALSE) {
				isUnlocked = false;
				isLockedOut = true;
			}
		}

		@Override
		public boolean isActive() {
			// On booleans, the non-short-circuit & gives the same result as &&, since both
			// operands are plain field reads.
			return isLockedOut & !isUnlocked;
		}
		
	};

	public static final VersionGate minVersionGate = new VersionGate() {

		@Override
		public boolean isActive() {
			boolean required = isSupported();
			return versionOk != required;
		}
		
	};
	
	public static final VersionGate expiryGate = new VersionGate() {

		@Override
		public boolean isActive() {
			// Active while an upgrade is pending and the app has not been unlocked.
			return isPendingUpgrade & !isUnlocked;
		}
		
	};
	
}
