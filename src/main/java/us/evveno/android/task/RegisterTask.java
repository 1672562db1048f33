/*
 * Registers the device with the server by posting identity and state fields to the register
 * endpoint, on whatever thread runs it. On a successful response it stores a device id parsed from
 * the body if none is known yet, records the check-in time and then notifies the listener.
 * Failures are logged, and the listener is not called.
 */
package us.evveno.android.task;

import android.content.Context;
import android.content.SharedPreferences;

import okhttp3.Response;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import us.evveno.android.util.AppPreferences;
import us.evveno.android.util.DeviceRegistration;
import us.evveno.android.util.LogHelper;
import us.evveno.android.util.ParamWriter;
import us.evveno.android.util.RequestHelper;

public class RegisterTask implements Runnable {
    private SharedPreferences prefs;
    private CompletionListener listener;
    private Context context;

    public RegisterTask(Context context, CompletionListener listener) {
        this.context = context;
        prefs = AppPreferences.defaultPrefs(context);
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            FormBody.Builder request = new FormBody.Builder();
            ParamWriter params = ParamWriter.wrapParams(request);

            RequestHelper.addIdentity(params, context);
            RequestHelper.addState(params, prefs);

            Response response = RequestHelper.createHttpClient().newCall(
                    RequestHelper.createRequestHeaders()
                            .url(RequestHelper.buildUrl("register"))
                            .post(request.build()).build()).execute();
            LogHelper.info("RegisterTask", response.message());
            // The body is read once, before the success check, so it can be logged even for error
            // responses.
            String responseString = response.body().string();
            LogHelper.info("RegisterTask", responseString);

            if (response.isSuccessful()) {
                // An id already held is kept; the server's id is stored only on first
                // registration.
                if (DeviceRegistration.getDeviceId() == null) {
                    String deviceId = parseId(responseString);
                    DeviceRegistration.setDeviceId(prefs, deviceId);
                }

                AppPreferences.saveCheckinTime(prefs);
                if (listener != null) {
                    listener.onComplete();
                }
            }
        } catch (Exception e) {
            // Any exception, such as a network failure, is logged and ends the run without calling
            // the listener.
            LogHelper.error("RegisterTask", e.getMessage(), e);
        }
    }

    /**
     * Returns the string under "id" in a JSON object body, or null for a null or empty body, a
     * missing key or malformed JSON; for example {"id":"a1"} gives "a1" and {} gives null.
     */
    public static String parseId(String responseString) {
        String deviceId = null;
        if (responseString != null && responseString.length() != 0) {
            JSONTokener tokener = new JSONTokener(responseString);
            try {
                JSONObject object = (JSONObject) tokener.nextValue();
                deviceId = object.optString("id", null);
                LogHelper.info("RegisterTask", deviceId);
            } catch (JSONException e) {
                LogHelper.error("RegisterTask", e.toString(), e);
            }
        }
        return deviceId;
    }
}
