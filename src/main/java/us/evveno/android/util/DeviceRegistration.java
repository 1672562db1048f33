/*
 * Holds the process-wide device identity and license state in static fields. initDevice settles
 * the device hash, id and key. loadState decodes the saved ad state into the license fields read
 * by isActive, isLicensed, scaleByLevel and getRefreshDelay. runStartupTasks then starts
 * background register, upgrade or reward-status threads based on the stored version, the device id
 * and the license state. loadState verifies 'w' states with the device key, so initDevice should
 * have run before it.
 */
package us.evveno.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import us.evveno.android.task.RegisterTask;
import us.evveno.android.task.RewardStatusTask;
import us.evveno.android.task.UpgradeTask;

public class DeviceRegistration {

    /**
     * One generator shared by all calls, used only to make a fallback device hash.
     */
    @SuppressLint("TrulyRandom")
	private final static SecureRandom random = new SecureRandom();

    private static String deviceId;
    private static String deviceHash;
    private static String deviceKey;
    private static boolean checkedIn = false;

    private static boolean licensed = false;
    private static Date expiryDate = null;
    /**
     * Compared with Environment.sessionId: equal means full access, and its negation means none.
     */
    private static int accessLevel;
    private static boolean perpetual = false;
    private static boolean upgraded = false;
    private static boolean expiredKey = false;

    public static void loadState(SharedPreferences prefs) {
        String noAdsState = AppPreferences.getNoAdsState(prefs);
        if (noAdsState == null) {
            noAdsState = "visible";
            AppPreferences.saveNoAdsState(prefs, noAdsState);
        }

        // Reset here, so that only the 'e' case or an active license marks the device as checked
        // in.
        checkedIn = false;
        switch (noAdsState.charAt(2)) {
        // '0' leaves every license field as an earlier call set it.
        case '0':
            // keep the current license state
            break;
        case 't':
        case 'w':
            // The date starts at the seventh character in yyyy-MM-dd layout. It is moved to
            // 23:59:59 so the license lasts through that whole day.
            GregorianCalendar date = parseDate(noAdsState.substring(6));
            setEndOfDay(date);
            licensed = true;
            expiryDate = date.getTime();
            perpetual = false;
            upgraded = (noAdsState.charAt(2) == 'w');
            expiredKey = false;
            // An expired date still sets licensed, but accessLevel goes negative and isActive
            // returns false.
            if (expiryDate.getTime() > System.currentTimeMillis()) {
                accessLevel = Environment.sessionId;
            } else {
                accessLevel = -Environment.sessionId;
            }
            break;
        case 'e':
            licensed = false;
            expiryDate = null;
            perpetual = true;
            upgraded = false;
            expiredKey = true;
            checkedIn = true;
            accessLevel = -Environment.sessionId;
            break;
        case 'f':
            licensed = true;
            expiryDate = null;
            perpetual = true;
            upgraded = false;
            expiredKey = false;
            accessLevel = Environment.sessionId;
            break;
        // Any other third character, including the 'y' of "visible", clears the license.
        default:
            licensed = false;
            expiryDate = null;
            perpetual = false;
            upgraded = false;
            expiredKey = false;
            accessLevel = -Environment.sessionId;
            break;
        }
        if (isActive())
            checkedIn = true;
    }
    
    public static boolean isLicensed() {
        // expiryDate is read only when the license is not perpetual. Each loadState path that sets
        // licensed without perpetual also sets a date, so it is not null here.
        return licensed && (perpetual ||
                expiryDate.getTime() > System.currentTimeMillis());
    }

    public static boolean isActive() {
        return licensed && (perpetual ||
                expiryDate.getTime() > System.currentTimeMillis());
    }

    public static int scaleByLevel(int value) {
        // The value is doubled with full access and tripled otherwise, so 10 gives 20 or 30.
        return (accessLevel == Environment.sessionId) ? value * 2 : value * 3;
    }

    public static boolean isCheckedIn() {
        return checkedIn;
    }

    public static boolean isDebuggerAttached() {
        return Environment.isDebuggerAttached;
    }

    public static boolean isEmulator() {
        return Environment.isEmulator;
    }

    public static boolean isSdkBuild() {
        return Environment.isSdkBuild;
    }

    /**
     * Emulator check; while true RequestHelper.addState leaves out the lock flags (guess: the
     * name the callers use for isEmulator).
     */
    public static boolean isFeatureO() {
        return isEmulator();
    }

    /**
     * Debugger check; while true the update (signature) check is not due at start (guess: the
     * name the callers use for isDebuggerAttached).
     */
    public static boolean isFeatureP() {
        return isDebuggerAttached();
    }

    /**
     * Expects yyyy-MM-dd: characters 0–3 are the year, 5–6 the month and 8–9 the day, and the
     * separators are not checked. The month is shifted to Calendar's zero-based months, and
     * non-digits throw NumberFormatException.
     */
    public static GregorianCalendar parseDate(String date) {
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(5, 7));
        int day = Integer.parseInt(date.substring(8, 10));
        return new GregorianCalendar(year, month - 1, day);
    }

    /**
     * Changes the given calendar in place and returns that same object.
     */
    public static GregorianCalendar setEndOfDay(GregorianCalendar date) {
        date.set(Calendar.HOUR_OF_DAY, 23);
        date.set(Calendar.MINUTE, 59);
        date.set(Calendar.SECOND, 59);
        return date;
    }

    public static String formatDate(Calendar date) {
        // %tF gives the yyyy-MM-dd layout that parseDate reads back.
        return String.format("%tF", date);
    }

    public static String today() {
        Calendar date = new GregorianCalendar();
        return formatDate(date);
    }

    public synchronized static void initDevice(SharedPreferences prefs, Context context) {
        deviceId = prefs.getString("deviceId", null);
        // The stored text "null" is treated as no id.
        if ("null".equals(deviceId)) {
            deviceId = null;
        }
        deviceHash = prefs.getString("deviceHash", null);

        String hash = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Prefer the stored hash from the preferences.
        if (!isValidId(deviceHash)) {
            // try using the android id next, otherwise generate a random number
            if (isValidId(hash)) {
                deviceHash = hash;
                // drop the device id registered with the old hash
                deviceId = null;
            } else { 
                // A random long is formatted as unsigned hex, and the loop retries until the
                // result has at least 10 digits.
                do {
                    deviceHash = Long.toHexString(random.nextLong());
                } while (!isValidId(deviceHash));
            }
            AppPreferences.saveDeviceIds(prefs, deviceId, deviceHash);
        } else {
            // There is a valid hash
            if (isValidId(hash) && !deviceHash.equals(hash)) {
                // The android id is valid but different: use it and clear the device id
                deviceHash = hash;
                deviceId = null;
                AppPreferences.saveDeviceIds(prefs, deviceId, deviceHash);
            }
        }
        // This key is what AppPreferences hashes with the ad state.
        deviceKey = Defaults.defaultTracker.getLabel(
                context);
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public synchronized static void setDeviceId(SharedPreferences prefs, String did) {
        deviceId = did;
        AppPreferences.saveDeviceIds(prefs, deviceId, deviceHash);
    }

    public static String getDeviceHash() {
        return deviceHash;
    }

    protected static boolean isValidId(String did) {
        // A valid id has 10 to 16 hex characters and no leading minus, a sign BigInteger would
        // otherwise accept. For example, "0123456789" passes, while "123" and "-123456789a" fail.
        if (did != null && did.length() >= 10 && did.length() <= 16
                && did.charAt(0) != '-') {
            try {
                new BigInteger(did, 16);
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
        return false;
    }

    public static String getDeviceKey() {
        return deviceKey;
    }

    public static void runStartupTasks(final SharedPreferences prefs,
            final Context context) {
        Runnable deviceTask = null;
        // Version 0 means no version was ever stored.
        int oldVersion = prefs.getInt("version", 0);
        
        if (deviceId == null || "null".equals(deviceId)) {
            if (oldVersion == 0) {
                // Fresh install
                deviceTask = new RegisterTask(context, null);
            } else {
                // No device id, but a previous version was installed
                deviceTask = new UpgradeTask(context, null);
            }
        } else if (oldVersion != Environment.versionCode) {
            // A known device whose stored version differs from the running one gets an upgrade,
            // and an unchanged version starts no device task.
            deviceTask = new UpgradeTask(context, null);
        }

        if (deviceTask != null) {
            // Runs on a new background thread that the caller does not wait for.
            new Thread(deviceTask).start();
        }

        // Reward status is refreshed only with no active license or an upgraded one. Even then it
        // runs only if rwex is absent or its date has passed; that date counts from the start of
        // its day, since setEndOfDay is not applied here.
        if (!isActive() || isUpgraded()) {
            String expiryDateStr = prefs.getString("rwex", null);
            boolean runTask = expiryDateStr == null ||
                    parseDate(expiryDateStr).getTimeInMillis() <= System.currentTimeMillis();
            if (runTask) {
                RewardStatusTask rewardTask = new RewardStatusTask(context, null);
                new Thread(rewardTask).start();
            }
        }
    }

    public static int getRefreshDelay() {
        // 500 when active and not unlocked, otherwise 100.
        return isActive() && !Environment.isUnlocked ? 500 : 100;
    }

    public static boolean isUpgraded() {
        return upgraded;
    }
}
