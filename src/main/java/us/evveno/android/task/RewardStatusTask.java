/*
 * Fetches reward status from the server and caches it in the default preferences. It posts
 * identity, state and a language_country code. On success it reads enabled, expires and count from
 * the JSON body and writes them in one edit. The listener is called after every run, whether the
 * request succeeded, failed or threw.
 */
package us.evveno.android.task;

import android.content.Context;
import android.content.SharedPreferences;

import okhttp3.Response;
import okhttp3.FormBody;

import java.util.Locale;

import org.json.JSONObject;
import org.json.JSONTokener;

import us.evveno.android.util.AppPreferences;
import us.evveno.android.util.LogHelper;
import us.evveno.android.util.ParamWriter;
import us.evveno.android.util.RequestHelper;

public class RewardStatusTask implements Runnable {
    private SharedPreferences prefs;
    private Context context;
    private CompletionListener listener;

    public RewardStatusTask(Context context, CompletionListener listener) {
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

            Locale locale = Locale.getDefault();
            if (locale != null) {
                // Joins language and country with an underscore, for example en_US, or en_ when
                // the locale has no country.
                params.put("ln", locale.getLanguage() + "_" + locale.getCountry());
            }

            Response response = RequestHelper.createHttpClient().newCall(
                    RequestHelper.createRequestHeaders()
                            .url(RequestHelper.buildUrl("reward/status"))
                            .post(request.build()).build()).execute();
            LogHelper.info("RewardStatusTask", response.message());
            String responseString = response.body().string();
            LogHelper.info("RewardStatusTask", responseString);

            if (response.isSuccessful()) {
                JSONTokener tokener = new JSONTokener(responseString);
                JSONObject object = (JSONObject) tokener.nextValue();
                // Missing fields fall back to disabled, a null expiry and a count of zero.
                boolean rewardEnabled = object.optBoolean("enabled", false);
                String rewardExpires = object.optString("expires", null);
                int txCount = object.optInt("count", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("rwen", rewardEnabled);
                editor.putString("rwex", rewardExpires);
                // The transaction count is written only once: a positive count is stored when no
                // rwtc value exists yet, and later counts never overwrite it.
                if (txCount > 0 && !prefs.contains("rwtc")) {
                    editor.putInt("rwtc", txCount);
                }
                // apply updates memory at once and writes to disk in the background, so run does
                // not wait on storage.
                editor.apply();
            }
        } catch (Exception e) {
            LogHelper.error("RewardStatusTask", e.getMessage(), e);
        }

        if (listener != null) {
            listener.onComplete();
        }
    }
}
