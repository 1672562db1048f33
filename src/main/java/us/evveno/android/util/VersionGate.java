/*
 * Base class for gates that combine a version threshold with a subclass-defined isActive check.
 */
package us.evveno.android.util;

import android.content.Context;
import android.text.TextUtils;

public abstract class VersionGate {

	boolean versionOk;
	String minVersion;
	
	public void setMinVersion(String minVersion) {
		this.minVersion = minVersion;
		
		// A null or empty value leaves versionOk unchanged, and a non-numeric value sets it to
		// true. For example, with installed version 12, minVersion 15 gives true and 10 gives
		// false.
		if (!TextUtils.isEmpty(minVersion)) {
			try {
				int versionCode = Integer.parseInt(minVersion);
				versionOk = Environment.versionCode <= versionCode;
			}
			catch (NumberFormatException e) {
				versionOk = true;
			}
		}
	}

	public boolean isSupported() {
		return versionOk;
	}
	
	public void checkExpiry(Context context) {	}

	public abstract boolean isActive();

	@Override
	public String toString() {
		return minVersion;
	}
	
}
