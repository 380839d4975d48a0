package com.torlevex.LSA_College.util.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of request data handed to the payment page.
 */
public class EncryptionUtils {
	
	/**
	 * Encrypts with AES/CBC/PKCS5Padding using the UTF-8 bytes of the key and the IV.
	 * @return URL-safe Base64 of the cipher text without line breaks, or null if encryption fails.
	 */
	public static String encryptText(String plainText, String secretKey, String iv) {
		try {
			// The key must be 16, 24 or 32 bytes in UTF-8 and the IV 16 bytes. Otherwise init
			// throws and null is returned.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,
					new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "AES"),
					new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
			byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
			// URL_SAFE uses '-' and '_' in place of '+' and '/'. Padding '=' is still written.
			return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			return null;
		}
	}
}
