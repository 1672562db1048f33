/*
 * Provides cryptographic helpers for identifying and checking the app's signing identity.
 * getPackageSignatures turns each signing certificate of a package into a Base64 SHA-512 hash and
 * uses short marker strings for failure cases. isKnownSignature compares those hashes with an
 * embedded list, decoding each entry through decodeKey. parsePublicKey and verifySignature handle
 * X.509 RSA public keys and SHA1withRSA signatures. joinSignatureParts concatenates the array last
 * supplied through setSignatureParts.
 */
package us.evveno.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

public class SignatureVerifier {

	/**
	 * Entries are stored in the encoded form that decodeKey reverses. To match, each one must
	 * decode to exactly the text getPackageSignatures produces for a certificate.
	 */
	private static String[] encodedKeys = {
			"PT1RRjRlZXFVNU50bFFCbDFQc2hNQmw3RW5EY0pZUDc1ZjhGdnAzSUxqWkR6bG1Jejh3X1A2a1RCazNiYm9nZjI2Ul9IT01yMU5nUDlWS1hFQjE3dWpZcA", //$NON-NLS-1$
			"PT13dGV2UVFCNFNON0NJWFJKa0txaEgtRUdEOUZDTkNYZHVRaUFwcDhVd0taTDlLeDl2TjVDVzJnLUZlbnBpYWprc1FyQkhaTWhYT3NLS1J5NUJ5UG84Vw", //$NON-NLS-1$
			"PT1nWTlfb3FGeTJuTnQzczdDbW1sc1VlaURhdDRuelk4Y090MWh5UlM1Wm1IdmxkR3F5Y24wR1QzbnJReDktNnp6eDhpVUIxd0l2NEgtYS1kazEzcDZwUg", //$NON-NLS-1$
	};

	private static String[] signatureParts;

	public static String joinSignatureParts() {
		return TextUtils.join("", signatureParts); //$NON-NLS-1$
	}

	public static void setSignatureParts(String[] value) {
		signatureParts = value;
	}

	public static PublicKey parsePublicKey(String encodedPublicKey) {
		try {
			// Expects Base64 of an X.509 public key structure. Decoding and key-spec errors become
			// IllegalArgumentException, while a missing RSA provider becomes an unchecked
			// RuntimeException.
			byte[] decodedKey = Base64Util.decode(encodedPublicKey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA"); //$NON-NLS-1$
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		}
		catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		catch (MathException e) {
			Log.e("KeyUtil", "Could not decode from Base64."); //$NON-NLS-1$ //$NON-NLS-2$
			throw new IllegalArgumentException(e);
		}
		catch (InvalidKeySpecException e) {
			Log.e("KeyUtil", "Invalid key specification."); //$NON-NLS-1$ //$NON-NLS-2$
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * publicKey is cast to PublicKey, so an argument of another type throws ClassCastException to
	 * the caller. data is encoded with the platform default charset. Every other listed failure is
	 * logged and reported as false.
	 */
	public static boolean verifySignature(Object publicKey, String data, String signature) {

		boolean verified = false;

		try {
			Signature sig = Signature.getInstance("SHA1withRSA"); //$NON-NLS-1$
			sig.initVerify((PublicKey) publicKey);
			sig.update(data.getBytes());

			if (sig.verify(Base64Util.decode(signature))) {
				verified = true;
			}
		}
		catch (NoSuchAlgorithmException e) {
			Log.e("KeyUtil", "NoSuchAlgorithmException."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (InvalidKeyException e) {
			Log.e("KeyUtil", "Invalid key specification."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (SignatureException e) {
			Log.e("KeyUtil", "Signature exception."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (MathException e) {
			Log.e("KeyUtil", "Base64 decoding failed."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (IllegalArgumentException e) {
			Log.e("KeyUtil", "Base64 decoding failed."); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return verified;
	}

	public static boolean verifyLicense(String key) {
		Object pubKey = parsePublicKey(key);
		// Errors from parsePublicKey propagate as exceptions rather than as a false result.
		return verifySignature(pubKey, "data", Base64Util.encode("signature".getBytes())); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String toBase64(byte[] bytes) {
		return Base64Util.encode(bytes, false);
	}

	public static byte[] sha512(byte[] data) {
		byte[] hash;

		// Null input yields an empty array instead of a digest. Any other input, even an empty
		// one, yields a 64-byte SHA-512 digest.
		if (data == null) {
			hash = new byte[0];
		}
		else {
			try {
				MessageDigest digest = MessageDigest.getInstance("SHA-512"); //$NON-NLS-1$
				hash = digest.digest(data);
			}
			catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e.getMessage());
			}
		}
		
		return hash;
	}
	
	public static String hashStrings(String... text) {
		byte[] bytes;
		
		try {
			// The varargs array is rendered with Arrays.toString, so hashStrings(a, b) hashes the
			// text [a, b] and hashStrings(ab) hashes [ab], giving different results.
			bytes = Arrays.toString(text).getBytes("UTF-8"); //$NON-NLS-1$
		}
		catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage());
		}
		
		return toBase64(sha512(bytes));
	}

	public static String[] getPackageSignatures(Context context, String packageName) {
		String[] hashes;

		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().
					getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		}
		catch (PackageManager.NameNotFoundException ex) {
			// A missing package yields a single NF(...) marker that names the context's own
			// package, not packageName.
			hashes = new String[] {
					"NF(" + context.getPackageName() + ")"
			};

			return hashes;
		}

		android.content.pm.Signature[] signatures = packageInfo.signatures;

		// NE marks a null signatures array and NL marks a null entry. Whenever the array exists,
		// the result therefore has exactly one string per certificate.
		if (signatures == null) {
			hashes = new String[] {
					"NE"
			};
		}
		else {
			hashes = new String[signatures.length];

			for (int i = 0; i < signatures.length; i++) {
				android.content.pm.Signature signature = signatures[i];
				
				if (signature == null) {
					hashes[i] = "NL";
				}
				else {
					byte[] hash = sha512(signature.toByteArray());
					// Encoded with the true flag of Base64Util.encode; this form must equal what
					// the embedded keys decode to.
					hashes[i] = Base64Util.encode(hash, true);
				}
			}
		}

		return hashes;
	}

	public static boolean isKnownSignature(String[] signatures) {
		boolean isKnown = false;

		// Returns false when signatures is null or AdConfig.disabled is set. Otherwise it returns
		// true as soon as any package hash equals any decoded key, and the labeled break leaves
		// both loops.
		if (signatures != null && !AdConfig.disabled) {
			decodeKeys:
			for (int keyNum = 0; keyNum < encodedKeys.length; keyNum++) {
				for (int responseNum = 0; responseNum < signatures.length; responseNum++) {
					// Decoding happens inside the inner loop, so each key is decoded again for
					// every signature it is compared with.
					String decodeKey = decodeKey(encodedKeys[keyNum]);
					if (decodeKey.equals(signatures[responseNum])) {
						isKnown = true;
						break decodeKeys;
					}
				}
			}
		}

		return isKnown;
	}

	public static String decodeKey(String encodedKey) {
		try {
			// Web-safe Base64 decode followed by reversing the characters; the bytes become a
			// String using the default charset.
			String encodedReversed = new String(Base64Util.decodeWebSafe(encodedKey));
			return new StringBuilder(encodedReversed).reverse().toString();
		}
		catch (MathException e) {
			Log.e("KeyUtil", "Could not decode from Base64."); //$NON-NLS-1$ //$NON-NLS-2$
			throw new IllegalArgumentException(e);
		}
	}

}
