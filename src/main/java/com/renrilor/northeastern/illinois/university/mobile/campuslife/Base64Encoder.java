/*
 * Encrypts and decrypts byte arrays with AES using the static key string and iv fields, and turns
 * strings into bytes in a named charset. Both cipher methods derive a 16-byte key from the key
 * field, pick CBC when iv is set and ECB when it is null, and return null instead of throwing when
 * setup or the cipher fails.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Base64Encoder
{

	// truncated or zero-padded to 16 bytes before use
	public static String key = "CHANGE_ME_16BYTE";
	public static byte[] iv = new byte[16];

	/**
	 * Null data and a null or empty charset throw IllegalArgumentException; an unsupported charset
	 * name falls back to the platform default instead of failing.
	 */
	public static byte[] toBytes(String data, String targetEncoding) {
        if (data == null) {
            throw new IllegalArgumentException("data may not be null");
        }
        if ((targetEncoding == null) || (targetEncoding.length()== 0)) {
            throw new IllegalArgumentException("charset may not be null or empty");
        }

        byte[] bytes = null;
        try {
            bytes = data.getBytes(targetEncoding);
        } catch (UnsupportedEncodingException ex) {
            bytes = data.getBytes();
        }
        return bytes;
    }
	
	public static byte[] encrypt(byte[] content) {
		byte[] result = null;
		// Reads the static key with the platform default charset; the local array declared next
		// shadows that field for the rest of the method.
		byte[] _key = key.getBytes();
		byte[] _iv = iv;
		final byte[] key = new byte[16];
		System.arraycopy(_key, 0, key, 0, Math.min(_key.length, 16));
		
		// A non-null iv of any length other than 16 makes the method return null without
		// encrypting.
		if (key == null || key.length < 16 || (_iv != null && _iv.length != 16)) {
			return result;
		}
		
		try {
			Cipher cipher = null;
			if (_iv != null) {
				SecretKeySpec skeySpec = new SecretKeySpec(key, "AES/CBC/PKCS7Padding");
				cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(_iv));
			} else {
				SecretKeySpec skeySpec = new SecretKeySpec(key, "AES/ECB/PKCS7Padding");
				cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			}
		    result = cipher.doFinal(content);
		} catch (Exception e) {
			return result;
		}
		return result;
	}
	
	public static byte[] decrypt(byte[] content) {
		byte[] result = null;
		byte[] _key = key.getBytes();
		byte[] _iv = iv;
		final byte[] key = new byte[16];
		System.arraycopy(_key, 0, key, 0, Math.min(_key.length, 16));
		
		if (key == null || key.length < 16 || (_iv != null && _iv.length != 16)) {
			return result;
		}
		
		try {
			Cipher cipher = null;
			if (_iv != null) {
				SecretKeySpec skeySpec = new SecretKeySpec(key, "AES/CBC/PKCS7Padding");
				cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(_iv));
			} else {
				SecretKeySpec skeySpec = new SecretKeySpec(key, "AES/ECB/PKCS7Padding");
				cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
				cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			}
		    result = cipher.doFinal(content);
		} catch (Exception e) {
			// Failures, such as bad padding from wrong input, are printed and end in a null
			// result.
			e.printStackTrace();
		}
		return result;
	}

	public static byte[] encode(String data, String targetEncoding) { return toBytes(data, targetEncoding); }
}
