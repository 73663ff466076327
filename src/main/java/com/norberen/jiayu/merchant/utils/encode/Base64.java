/*
 * Encodes bytes as standard Base64 text, decodes such text, and reads whole files. encode packs
 * every three bytes into 24 bits and emits four 6-bit letters, padding the tail with '='. decode
 * shifts 6 bits per letter into an int and emits a byte whenever 8 bits are held, so text without
 * padding, like Authcode output, also decodes.
 */
package com.norberen.jiayu.merchant.utils.encode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Base64 编解码（标准字母表，编码带 = 补位，解码跳过非字母表字符），以及读取文件字节
 */
public class Base64 {

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	/**
	 * Maps a character code below 128 to its 6-bit value, or to -1 when it is outside the
	 * alphabet.
	 */
	private static final int[] DECODE_TABLE = new int[128];

	static {
		for (int i = 0; i < DECODE_TABLE.length; i++) {
			DECODE_TABLE[i] = -1;
		}
		for (int i = 0; i < ALPHABET.length; i++) {
			DECODE_TABLE[ALPHABET[i]] = i;
		}
	}

	private Base64() {

	}

	public static String encode(byte[] data) {
		// (length + 2) / 3 * 4 is the exact output size; for example, 5 bytes give 8 characters.
		StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
		int i = 0;
		while (i + 3 <= data.length) {
			// For example, bytes 0x4D 0x61 0x6E give n = 0x4D616E, which splits into 19, 22, 5 and
			// 46, that is TWFu.
			int n = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8) | (data[i + 2] & 0xff);
			sb.append(ALPHABET[(n >> 18) & 0x3f]).append(ALPHABET[(n >> 12) & 0x3f])
					.append(ALPHABET[(n >> 6) & 0x3f]).append(ALPHABET[n & 0x3f]);
			i += 3;
		}
		int rest = data.length - i;
		if (rest == 1) {
			int n = (data[i] & 0xff) << 16;
			sb.append(ALPHABET[(n >> 18) & 0x3f]).append(ALPHABET[(n >> 12) & 0x3f]).append("==");
		} else if (rest == 2) {
			int n = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8);
			sb.append(ALPHABET[(n >> 18) & 0x3f]).append(ALPHABET[(n >> 12) & 0x3f])
					.append(ALPHABET[(n >> 6) & 0x3f]).append('=');
		}
		return sb.toString();
	}

	public static byte[] decode(String base64) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(base64.length() * 3 / 4);
		int buffer = 0;
		int bits = 0;
		for (int i = 0; i < base64.length(); i++) {
			char c = base64.charAt(i);
			if (c == '=') {
				break;
			}
			if (c >= 128 || DECODE_TABLE[c] < 0) {
				continue;
			}
			buffer = (buffer << 6) | DECODE_TABLE[c];
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				// For example, TWE holds 18 bits: M is emitted at 12 bits, a at 18 bits, and the 2
				// leftover bits are dropped.
				out.write((buffer >> bits) & 0xff);
			}
		}
		return out.toByteArray();
	}

	/** 读取整个文件，失败返回 null */
	public static byte[] getFileBytes(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
