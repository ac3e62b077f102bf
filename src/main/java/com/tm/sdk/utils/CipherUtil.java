package com.tm.sdk.utils;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the SDK's exchanges with its server: AES under the MD5 of the key, in Base64.
 */
public final class CipherUtil {

	private static String appKey = "";

	private CipherUtil() {
	}

	/** The app's package name becomes the key of encrypt(String). */
	public static void init(Context context) {
		appKey = context.getPackageName();
	}

	public static String encrypt(String plain) {
		return encrypt(appKey, plain);
	}

	public static String encrypt(String key, String plain) {
		byte[] bytes = run(Cipher.ENCRYPT_MODE, key, plain.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static String decrypt(String key, String text) {
		return new String(run(Cipher.DECRYPT_MODE, key, Base64.decode(text, Base64.DEFAULT)),
				StandardCharsets.UTF_8);
	}

	/** URL-encodes an encrypted text for a query. */
	public static String encode(String text) throws UnsupportedEncodingException {
		return URLEncoder.encode(text, "UTF-8");
	}

	private static byte[] run(int mode, String key, byte[] input) {
		try {
			byte[] secret = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(secret, "AES"));
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
