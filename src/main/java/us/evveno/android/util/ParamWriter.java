package us.evveno.android.util;

import com.a.a.aa;
import com.a.a.r;

/**
 * Puts both parameter containers behind one put method, so identity and state fields can be
 * written to either.
 */
public abstract class ParamWriter {

	public abstract void put(String key, String value);

    public static ParamWriter wrapParams(final r params) {
        return new ParamWriter() {
            @Override
            public void put(String key, String value) {
                // A null value is sent as an empty string, so the key is always present.
                params.a(key, value != null ? value : "");
            }
        };
    }

    public static ParamWriter wrapFields(final aa params) {
        return new ParamWriter() {
            @Override
            public void put(String key, String value) {
                params.a(key, value != null ? value : "");
            }
        };
    }

}
