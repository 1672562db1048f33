/*
 * Provides the default event sink: activity start and stop and event tracking do nothing, errors
 * and info go to the Android log, and the instance-id and integrity-token getters return fresh
 * LiveData holding no value. The startup initializer resolves the implementing class from a string
 * resource, with "firebase" mapped to FirebaseEvents. It builds that class through a public
 * constructor taking a Context, and falls back to this plain class on any reflection failure.
 */
package us.evveno.android.app;

import us.evveno.android.frac.R;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;

public class AppEvents {

    public void activityStart(Activity activity) {

    }

    public void activityStop(Activity activity) {

    }

    public LiveData getInstanceId() {
        // A new object on each call, so no value is ever delivered to it and separate callers
        // never share one.
        return new MutableLiveData();
    }

    public LiveData getIntegrityToken() {
        return new MutableLiveData();
    }

    public void logError(String tag, String text, Throwable e) {
        // Picks the overload without a throwable when e is null; text is passed unchanged in both
        // branches.
        if (e == null) {
            Log.e(tag, text);
        } else {
            Log.e(tag, text, e);
        }
    }

    public void logInfo(String tag, String text) {
        Log.i(tag, text);
    }

    public void trackEvent(String category, String type, String text) {

    }

    public static class Initializer implements androidx.startup.Initializer<AppEvents> {
        @Override
        public AppEvents create(Context context) {
            String app_events = context.getResources().getString(R.string.app_events_class);
            if ("firebase".equals(app_events)) {
                app_events = "us.evveno.android.app.FirebaseEvents";
            }

            try {
                Class clazz = context.getClassLoader().loadClass(app_events);
                // getConstructor finds only public constructors, so the target needs a public
                // (Context) constructor or NoSuchMethodException sends control to the fallback.
                Constructor constructor = clazz.getConstructor(Context.class);
                return (AppEvents) constructor.newInstance(context);
            } catch (IllegalAccessException | InstantiationException |
                    ClassNotFoundException | NoSuchMethodException |
                    InvocationTargetException e) {
                // Any failure, including an exception thrown inside the constructor, yields the
                // base AppEvents instead of aborting startup.
                e.printStackTrace();
                return new AppEvents();
            }
        }

        @Override
        public List dependencies() {
            return Collections.emptyList();
        }
    }
}
