// Stand-in for androidx.startup.Initializer (AndroidX App Startup, not on the class path): the
// component interface that the Initializer classes of us.evveno.android.app.AppConfig and AppEvents
// implement.
package androidx.startup;

import android.content.Context;

import java.util.List;

public interface Initializer<T> {
    T create(Context context);

    List<Class<? extends Initializer<?>>> dependencies();
}
