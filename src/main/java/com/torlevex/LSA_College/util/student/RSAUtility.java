package com.torlevex.LSA_College.util.student;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts short strings with a fixed RSA public key for the payment flow.
 */
public class RSAUtility {

	/**
	 * Encrypt a textual message with the built-in public key
	 * 
	 * @param messageToEncrypt
	 *            the message to encrypt
	 * @param certFile
	 *            not used
	 * @return the Base64 encoded cipher text, or null on failure
	 */
	public static String encrypt(String messageToEncrypt, String certFile) {
		try {
			
			// The key string is Base64 and decoded with the default flags.
			String publicKeyString = "E1F1B37137A6594443DADA5456CC2BB0";
		    KeyFactory fact = KeyFactory.getInstance("RSA");
		    byte[] key = Base64.decode(publicKeyString, 0);
		    X509EncodedKeySpec pubkeyspec = new X509EncodedKeySpec(key);
		    PublicKey pubKey = fact.generatePublic(pubkeyspec);
			// PKCS#1 v1.5 padding limits the plaintext to the key size in bytes minus 11. Longer
			// messages make doFinal throw, and the method then returns null.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, pubKey);
			// Encoded as UTF-8, so the byte count can exceed the character count.
			byte[] cipherText = cipher.doFinal(messageToEncrypt.getBytes("UTF-8"));
			String result = (Base64.encodeToString(cipherText, 0));
			return result;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
