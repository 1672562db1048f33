// Stand-in for androidx.lifecycle.MutableLiveData (AndroidX Lifecycle, not on the class path): only
// the no-argument constructor that us.evveno.android.app.AppConfig and AppEvents call.
package androidx.lifecycle;

public class MutableLiveData<T> extends LiveData<T> {
    public MutableLiveData() {
    }
}
