/*
 * Reports an upgrade to the server by posting identity and state fields to the upgrade endpoint.
 * On success it records the check-in time. If the body carries a device id different from the
 * registered one, it stores that id and notifies the listener. Errors are only logged.
 */
package us.evveno.android.task;

import android.content.Context;
import android.content.SharedPreferences;

import okhttp3.Response;
import okhttp3.FormBody;

import us.evveno.android.util.AppPreferences;
import us.evveno.android.util.DeviceRegistration;
import us.evveno.android.util.LogHelper;
import us.evveno.android.util.ParamWriter;
import us.evveno.android.util.RequestHelper;

public class UpgradeTask implements Runnable {
    private Context context;
    private SharedPreferences prefs;
    private CompletionListener listener;

    public UpgradeTask(Context context, CompletionListener listener) {
        this.context = context;
        this.prefs = AppPreferences.defaultPrefs(context);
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
                            .url(RequestHelper.buildUrl("upgrade"))
                            .post(request.build()).build()).execute();
            LogHelper.info("UpgradeTask", response.message());
            // The body is read before the success check so that error responses are logged too.
            String responseString = response.body().string();
            LogHelper.info("UpgradeTask", responseString);

            if (response.isSuccessful()) {
                String deviceId = RegisterTask.parseId(responseString);
                String registeredDeviceId = DeviceRegistration.getDeviceId();
                // Unlike RegisterTask, the listener fires only when the id changes, not on every
                // success.
                if (deviceId != null && !deviceId.equals(registeredDeviceId)) {
                    DeviceRegistration.setDeviceId(prefs, deviceId);
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
                // The check-in time is saved on every successful response, whether or not the id
                // changed.
                AppPreferences.saveCheckinTime(prefs);
            }
        } catch (Exception e) {
            LogHelper.error("UpgradeTask", e.getMessage(), e);
        }
    }
}
