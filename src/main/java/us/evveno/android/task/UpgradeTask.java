package us.evveno.android.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.a.a.ah;
import com.a.a.r;

import us.evveno.android.util.AppPreferences;
import us.evveno.android.util.DeviceRegistration;
import us.evveno.android.util.LogHelper;
import us.evveno.android.util.ParamWriter;
import us.evveno.android.util.RequestHelper;

/**
 * Reports an upgrade to the server and adopts any new device id the response carries.
 */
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
            r request = new r();
            ParamWriter params = ParamWriter.wrapParams(request);

            RequestHelper.addIdentity(params, context);
            RequestHelper.addState(params, prefs);

            ah response = RequestHelper.createHttpClient().a(
                    RequestHelper.createRequestHeaders()
                            .a(RequestHelper.buildUrl("upgrade"))
                            .a(request.a()).a()).a();
            LogHelper.info("UpgradeTask", response.e());
            String responseString = response.h().e();
            LogHelper.info("UpgradeTask", responseString);

            if (response.d()) {
                String deviceId = RegisterTask.parseId(responseString);
                String registeredDeviceId = DeviceRegistration.getDeviceId();
                // The listener fires only when the server returns a device id that differs from
                // the stored one.
                if (deviceId != null && !deviceId.equals(registeredDeviceId)) {
                    DeviceRegistration.setDeviceId(prefs, deviceId);
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
                // The checkin time is saved after any successful response, whether or not the id
                // changed.
                AppPreferences.saveCheckinTime(prefs);
            }
        } catch (Exception e) {
            LogHelper.error("UpgradeTask", e.getMessage(), e);
        }
    }
}
