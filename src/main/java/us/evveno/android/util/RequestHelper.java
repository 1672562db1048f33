/*
 * Builds pieces of outgoing HTTP requests: the client, a User-Agent header, full URLs from
 * Environment.baseUrl, and parameter sets written through a ParamWriter. Each add* method appends
 * one group of fields (identity, signatures, license data, state or device info) to the writer it
 * is given. A caller can therefore combine several groups into one form or multipart body.
 * canRetry classifies a failure so callers can stop retrying when the host cannot be reached or
 * the device is offline.
 */
package us.evveno.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

import us.evveno.android.ads.core.AdManager;

public class RequestHelper {

	public static boolean canRetry(Context context, Exception e) {
		boolean canRetry = true;
		
		try {
			// Host lookup and socket failures are treated as not retryable, without checking
			// connectivity.
			if (e instanceof UnknownHostException || e instanceof SocketException) {
				canRetry = false;
			}
			else if (context != null) {
				ConnectivityManager connectivityManager =
						(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				// No active network, or one that is not connected, counts as offline.
				boolean isOffline = networkInfo == null || !networkInfo.isConnected();
				if (isOffline) {
					canRetry = false;
				}
			}
		}
		catch (Exception ex) {
			// Any error while querying connectivity is printed, and the default of true is kept.
			ex.printStackTrace();
		}
		
		return canRetry;
	}

	public static OkHttpClient createHttpClient() {
		return new OkHttpClient();
	}

	public static Request.Builder createRequestHeaders() {
		Request.Builder headers = new Request.Builder();
		headers.header("User-Agent", buildUserAgent());
		return headers;
	}

	/**
	 * For example, product App, versionCode 12, Android 9, variant free and model X give App/12
	 * (Android 9; free; gzip; X). A null or empty variant drops that segment.
	 */
	public static String buildUserAgent() {
		StringBuilder agentBuilder = new StringBuilder();

		agentBuilder.append(Environment.product);
		agentBuilder.append("/");
		agentBuilder.append(Environment.versionCode);

		agentBuilder.append(" (Android ");
		agentBuilder.append(Build.VERSION.RELEASE);
		agentBuilder.append("; ");

		if (Environment.variant != null && Environment.variant.length() > 0) {
			agentBuilder.append(Environment.variant);
			agentBuilder.append("; ");
		}
		
		agentBuilder.append("gzip; ");
		agentBuilder.append(Build.MODEL);
		agentBuilder.append(")");

		return agentBuilder.toString();
	}

	public static String buildUrl(String url) {
		// Plain concatenation: the relative url must supply any separating slash, and a null
		// baseUrl produces a string that starts with null.
		return Environment.baseUrl + url;
	}

	public static void addIdentity(ParamWriter writer, Context context) {
		String s;

		s = DeviceRegistration.getDeviceId();
		if (s != null) {
			writer.put("id", s);
		}
		s = DeviceRegistration.getDeviceKey();
		if (s != null) {
			writer.put("iid", s);
			// The package name is sent only alongside the device key.
			writer.put("pn", context.getPackageName());
		}
		s = DeviceRegistration.getDeviceHash();
		if (s != null) {
			writer.put("hash", s);
		}
	}

	public static void addPackageSignatures(ParamWriter writer, Context context) {
		if (context != null) {
			try {
				String[] keys = SignatureVerifier.getPackageSignatures(
						context,
						context.getPackageName());

				// The ps field encodes each outcome. It is null when there is no array and [] when
				// the array is empty. Otherwise it holds the hash list followed by + if a known
				// signature matched or - if none did. An exception sends its text, and a missing
				// context sends NC.
				if (keys == null) {
					writer.put("ps", "null");
				}
				else if (keys.length == 0) {
					writer.put("ps", "[]");
				} else {
					boolean isAccepted = SignatureVerifier.isKnownSignature(keys);
					writer.put("ps", Arrays.toString(keys) + (isAccepted ? "+" : "-"));
				}
			} catch (Exception e) {
				writer.put("ps", e.toString());
			}
		}
		else {
			writer.put("ps", "NC");
		}
	}

	public static void addSignatureStatus(ParamWriter writer) {
		String jar = SignatureVerifier.joinSignatureParts();
		String result = Boolean.toString(SignatureVerifier.verifyLicense(jar));
		writer.put("t", result);
	}

	public static void addLicenseFields(ParamWriter writer, SharedPreferences settings) {
		String s;

		s = settings.getString("lcKey", null);
		if (s != null) {
			writer.put("lcKey", s);
		}
		s = settings.getString("lcCode", null);
		if (s != null) {
			writer.put("lcCode", s);
		}
		s = settings.getString("lcReason", null);
		if (s != null) {
			writer.put("lcReason", s);
		}
		s = settings.getString("lcTime", null);
		if (s != null) {
			writer.put("lcTime", s);
		}
		s = settings.getString("lcCheck", null);
		if (s != null) {
			writer.put("lcCheck", s);
		}
	}

	public static void addState(ParamWriter writer, SharedPreferences settings) {
		// The state value starts as noAdsState/AB, where A and B are 1 or 0 for active and
		// licensed.
		String state = new StringBuilder()
				.append(AppPreferences.getNoAdsState(settings))
				.append("/")
				.append(DeviceRegistration.isActive() ? "1" : "0")
				.append(DeviceRegistration.isLicensed() ? "1" : "0")
				.toString();

		// The extended form appends four lock and upgrade flags, the scaled level and the attempt
		// count. It then adds the two gates' minVersion strings (through their toString),
		// separated by slashes, and finally their isSupported flags.
		if (!DeviceRegistration.isFeatureO()) {
			state = new StringBuilder(state)
					.append(Environment.isLockedOut ? "1" : "0")
					.append(Environment.isUnlocked ? "1" : "0")
					.append(Environment.isPendingUpgrade ? "1" : "0")
					.append(Environment.isUpgraded ? "1" : "0")
					.append(DeviceRegistration.scaleByLevel(1))
					.append(Environment.attemptCount)
					.append("/")
					.append(Environment.updateGate)
					.append("/")
					.append(Environment.expiryGate)
					.append("/")
					.append(Environment.updateGate.isSupported() ? "1" : "0")
					.append(Environment.expiryGate.isSupported() ? "1" : "0")
					.toString();
		}

		writer.put("state", state);
	}

	public static void addDeviceInfo(ParamWriter writer, Context context) {
		String info;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The fields are joined with semicolons; the metrics and mediation history contribute
		// their toString text.
		info = Build.MANUFACTURER + "; "
				+ Build.BRAND + "; "
				+ Build.PRODUCT + "; "
				+ Build.MODEL + "; "
				+ metrics + "; "
				+ AdManager.mediationHistory.snapshot();
		writer.put("info", info);
	}

}
