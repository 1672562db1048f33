/*
 * Sends a problem report to the server's issue endpoint as a multipart form. It carries optional
 * error text, comment, email and JPEG screenshot, plus purchase, locale, identity, signature,
 * license, state and device fields. A successful response sets the sent flag and may replace the
 * stored device id with one parsed from the body. The progress dialog, if given, is dismissed
 * after every attempt, and isSent lets callers check the outcome afterwards.
 */
package us.evveno.android.task;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import us.evveno.android.util.AppPreferences;
import us.evveno.android.util.DeviceRegistration;
import us.evveno.android.util.LogHelper;
import us.evveno.android.util.ParamWriter;
import us.evveno.android.util.RequestHelper;

public class SendIssueTask implements Runnable {
    /**
     * Set only after a 2xx response; it stays false after any failure or exception.
     */
    boolean sent;
    protected String email;
    protected String error;
    protected String comment;
    protected Bitmap screenshot;
    protected Dialog progressDialog;
    protected Context context;
    protected SharedPreferences prefs;

    public SendIssueTask(String error, String comment, String email, Bitmap screenshot,
                         Dialog progressDialog, Context context) {
        this.error = error;
        this.comment = comment;
        this.screenshot = screenshot;
        this.progressDialog = progressDialog;
        this.context = context;
        this.prefs = AppPreferences.defaultPrefs(context);
        // With no email passed in, the one saved under feedbackEmail is used, and that may also be
        // null.
        if (email == null) {
            this.email = prefs.getString("feedbackEmail", null);
        } else {
            this.email = email;
        }
    }

    @Override
    public void run() {
        try {
            MultipartBody.Builder multiPartRequest = new MultipartBody.Builder().setType(MultipartBody.FORM);
            ParamWriter params = ParamWriter.wrapFields(multiPartRequest);
            if (error != null) {
                params.put("e", error);
            }
            if (comment != null) {
                params.put("c", comment);
            }
            if (email != null) {
                params.put("email", email);
            }

            if (screenshot != null) {
                // Quality 40 of 100 trades image detail for a smaller upload; the 8192-byte buffer
                // is only an initial size and grows as needed.
                ByteArrayOutputStream bos = new ByteArrayOutputStream(8192);
                screenshot.compress(Bitmap.CompressFormat.JPEG, 40, bos);

                // The screenshot goes straight onto the builder as a file part named s with the
                // filename screenshot.jpg.
                multiPartRequest.addFormDataPart("s", "screenshot.jpg",
                        RequestBody.create(MediaType.parse("image/jpg"), bos.toByteArray()));
            }

            String orderId = prefs.getString("noAdsLastOrderId", null);
            if (orderId != null) {
                params.put("orderId", orderId);
            }

            String locale = prefs.getString("locale", null);
            // A saved locale is sent as it is; when absent or empty, the default locale with a /-
            // suffix is sent instead, for example en_US/-.
            if (locale == null || locale.length() == 0) {
                locale = Locale.getDefault().toString() + "/-";
            }
            params.put("locale", locale);

            RequestHelper.addIdentity(params, context);
            RequestHelper.addPackageSignatures(params, context);
            RequestHelper.addSignatureStatus(params);
            RequestHelper.addLicenseFields(params, prefs);
            RequestHelper.addState(params, prefs);
            RequestHelper.addDeviceInfo(params, context);

            Response response = RequestHelper.createHttpClient().newCall(
                    RequestHelper.createRequestHeaders()
                            .url(RequestHelper.buildUrl("issue"))
                            .post(multiPartRequest.build()).build()).execute();
            LogHelper.info("SendIssueTask", response.message());
            if (response.isSuccessful()) {
                sent = true;
                String responseString = response.body().string();
                LogHelper.info("SendIssueTask", responseString);
                String deviceId = RegisterTask.parseId(responseString);
                String registeredDeviceId = DeviceRegistration.getDeviceId();
                // The server's id replaces the registered one only when it is present and
                // different, so a repeat report does not rewrite the same value.
                if (deviceId != null && !deviceId.equals(registeredDeviceId)) {
                    DeviceRegistration.setDeviceId(prefs, deviceId);
                }
            } else {
                // Failed responses are not read, so the body is closed here to release the
                // connection.
                response.body().close();
            }
        } catch (Exception e) {
            LogHelper.error("SendIssueTask", e.getMessage(), e);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public boolean isSent() {
        return sent;
    }
}
