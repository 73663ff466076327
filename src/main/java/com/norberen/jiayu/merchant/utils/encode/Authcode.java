/*
 * Encrypts text in the Discuz authcode ENCODE form. The key's MD5 is split into halves: the MD5 of
 * the second half gives keyb for a checksum, and the MD5 of the first half gives keya for the RC4
 * key. A ten-zero expiry field and a 16-character checksum go before the text, and the RC4 output
 * is Base64-encoded with '=' removed. With no random part, the same input always gives the same
 * output, which standin Authcode.decode reverses.
 */
package com.norberen.jiayu.merchant.utils.encode;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Discuz authcode 加密（ENCODE，ckey_length 为 0，不过期，结果固定），用于钱包安全密码的传输
 */
public class Authcode {

	private Authcode() {

	}

	public static String Encode(String source, String key) {
		try {
			key = md5(key);
			String keya = md5(key.substring(0, 16));
			String keyb = md5(key.substring(16, 32));
			String cryptkey = keya + md5(keya);
			// For source 123456 the plain bytes number 26 + 6 = 32, so the output is 44 Base64
			// characters minus one '=', giving 43.
			byte[] plain = ("0000000000" + md5(source + keyb).substring(0, 16) + source).getBytes("UTF-8");
			byte[] result = rc4(plain, cryptkey.getBytes("UTF-8"));
			return Base64.encode(result).replace("=", "");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** Discuz 的 RC4 */
	private static byte[] rc4(byte[] input, byte[] cryptkey) {
		// Each call starts from a fresh box, so applying the same key twice restores the input.
		int[] box = new int[256];
		int[] rndkey = new int[256];
		for (int i = 0; i < 256; i++) {
			box[i] = i;
			rndkey[i] = cryptkey[i % cryptkey.length] & 0xff;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + box[i] + rndkey[i]) % 256;
			int tmp = box[i];
			box[i] = box[j];
			box[j] = tmp;
		}
		byte[] result = new byte[input.length];
		for (int a = 0, j = 0, i = 0; i < input.length; i++) {
			a = (a + 1) % 256;
			j = (j + box[a]) % 256;
			int tmp = box[a];
			box[a] = box[j];
			box[j] = tmp;
			result[i] = (byte) ((input[i] & 0xff) ^ box[(box[a] + box[j]) % 256]);
		}
		return result;
	}

	private static String md5(String s) throws UnsupportedEncodingException {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
