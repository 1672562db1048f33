/*
 * Abstracts writing key/value request parameters, so the same RequestHelper code can fill either a
 * url-encoded form body or a multipart body.
 */
package us.evveno.android.util;

import okhttp3.FormBody;
import okhttp3.MultipartBody;

public abstract class ParamWriter {

	public abstract void put(String key, String value);

    public static ParamWriter wrapParams(final FormBody.Builder params) {
        return new ParamWriter() {
            @Override
            public void put(String key, String value) {
                // Null values are sent as empty strings, so every put still adds a field.
                params.add(key, value != null ? value : "");
            }
        };
    }

    public static ParamWriter wrapFields(final MultipartBody.Builder params) {
        return new ParamWriter() {
            @Override
            public void put(String key, String value) {
                params.addFormDataPart(key, value != null ? value : "");
            }
        };
    }

}
