/*
 * Stand-in for the Jiayu merchant backend (the real one can't be had): decodes the safe codes the app sends
 * Authcode-encoded (the Discuz authcode with ckey_length 0 and expiry 0).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

/** 安全密码的 Authcode 解码 */
class Authcode {
	/** 应用加密安全密码所用的密钥 */
	static final String KEY = "AUTHCODE_KEY_PLACEHOLDER";

	/** 解出原文；不是用这个密钥加密的则为 null */
	static String decode(String text) {
		if (text == null || text.isEmpty()) return null;
		try {
			String k = md5(KEY.getBytes(StandardCharsets.UTF_8));
			String keya = md5(k.substring(0, 16).getBytes(StandardCharsets.UTF_8));
			String keyb = md5(k.substring(16, 32).getBytes(StandardCharsets.UTF_8));
			byte[] cryptkey = (keya + md5(keya.getBytes(StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8);
			byte[] in = Base64.getDecoder().decode(text.trim());
			byte[] out = rc4(cryptkey, in);
			if (out.length < 26) return null;
			byte[] source = Arrays.copyOfRange(out, 26, out.length);
			byte[] check = new byte[source.length + keyb.length()];
			System.arraycopy(source, 0, check, 0, source.length);
			System.arraycopy(keyb.getBytes(StandardCharsets.UTF_8), 0, check, source.length, keyb.length());
			String head = new String(out, 0, 26, StandardCharsets.ISO_8859_1);
			// Discuz's own decode also accepts a future expiry timestamp in these first 10
			// characters; here anything but ten zeros is rejected.
			if (!head.substring(0, 10).equals("0000000000") || !head.substring(10).equals(md5(check).substring(0, 16)))
				return null;
			return new String(source, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static byte[] rc4(byte[] key, byte[] data) {
		int[] box = new int[256];
		for (int i = 0; i < 256; i++) box[i] = i;
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + box[i] + (key[i % key.length] & 0xff)) % 256;
			int t = box[i]; box[i] = box[j]; box[j] = t;
		}
		byte[] out = new byte[data.length];
		for (int i = 0, a = 0, j = 0; i < data.length; i++) {
			a = (a + 1) % 256;
			j = (j + box[a]) % 256;
			int t = box[a]; box[a] = box[j]; box[j] = t;
			out[i] = (byte) ((data[i] & 0xff) ^ box[(box[a] + box[j]) % 256]);
		}
		return out;
	}

	static String md5(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
