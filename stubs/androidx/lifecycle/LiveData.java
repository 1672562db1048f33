// Stand-in for androidx.lifecycle.LiveData (AndroidX Lifecycle, not on the class path): only the
// type, which us.evveno.android.app.AppConfig and AppEvents return; they never read or observe it.
package androidx.lifecycle;

public abstract class LiveData<T> {
}
