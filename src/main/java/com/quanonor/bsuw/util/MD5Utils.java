package com.quanonor.bsuw.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

	/**
	 * MD5加密
	 * 
	 * @param passStr
	 *            String 原始字符串
	 * @return String 加密结果
	 */
	public static final String encryptMD5(String passStr) {
		try {
			// null hashes the same as the empty string.
			if (passStr == null) {
				passStr = "";
			}
			return encrypt(passStr, "MD5");
		} catch (NoSuchAlgorithmException nsae) {
			// Should never happen, but rethrow just in case...
			throw new RuntimeException(nsae);
		}
	}

	/**
	 * 采用SHA加密
	 * 
	 * @param passStr
	 *            String
	 * @return String
	 */
	public static final String encryptSHA(String passStr) {
		try {
			if (passStr == null) {
				passStr = "";
			}
			// "SHA" resolves to SHA-1 in the standard providers and yields 40 hex characters,
			// where MD5 yields 32.
			return encrypt(passStr, "SHA");
		} catch (NoSuchAlgorithmException nsae) {
			// Should never happen, but rethrow just in case...
			throw new RuntimeException(nsae);
		}
	}

	private final static String encrypt(String passStr, String type)
			throws NoSuchAlgorithmException {
		// getBytes() uses the platform default charset, so non-ASCII text hashes the same only
		// where that charset matches.
		byte[] in = passStr.getBytes();
		byte[] out = encrypt(in, type);
		return toHexString(out);
	}

	private final static byte[] encrypt(byte[] in, String type)
			throws NoSuchAlgorithmException {
		MessageDigest algorithm = MessageDigest.getInstance(type);
		algorithm.reset();
		algorithm.update(in);
		return algorithm.digest();
	}

	private final static String toHexString(byte[] in) {
		StringBuffer out = new StringBuffer(in.length << 1);
		for (int i = 0; i < in.length; i++) {
			// Masking with 0xFF stops sign extension: byte -1 gives "ff", not "ffffffff".
			String temp = Integer.toHexString(in[i] & 0xFF);
			if (temp.length() == 1) {
				// zero pad required
				temp = "0" + temp;
			}
			out.append(temp);
		}
		// The result is upper-case hex.
		return out.toString().toUpperCase();
	}

}
