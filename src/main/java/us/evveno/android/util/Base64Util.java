package us.evveno.android.util;

import android.util.Base64;

/**
 * Base64 over android.util.Base64: padded and without line breaks. The web-safe forms use '-' and
 * '_' in place of '+' and '/'. Malformed input gives MathException.
 */
public class Base64Util {

	public static byte[] decode(String source) throws MathException {
		return decode(source, Base64.NO_WRAP);
	}

	public static byte[] decodeWebSafe(String source) throws MathException {
		return decode(source, Base64.URL_SAFE | Base64.NO_WRAP);
	}

	private static byte[] decode(String source, int flags) throws MathException {
		if (source == null) {
			throw new MathException("null input");
		}
		try {
			return Base64.decode(source, flags);
		}
		catch (IllegalArgumentException e) {
			throw new MathException(e.getMessage());
		}
	}

	public static String encode(byte[] source) {
		return encode(source, false);
	}

	public static String encode(byte[] source, boolean webSafe) {
		int flags = Base64.NO_WRAP;
		if (webSafe) {
			flags |= Base64.URL_SAFE;
		}
		return Base64.encodeToString(source, flags);
	}

}
