/*
 * Derives PBKDF2-HMAC-SHA1 hashes over random 24-byte salts and encodes them as hex, and also
 * provides MD5 hex digests and a byte comparison. The create methods draw a fresh salt on each
 * call, so the same password gives a different string each time, and the salt must be kept with
 * the hash. doEncrypt instead takes a hex salt from the caller and puts an MD5 of the user id and
 * cart in front of the PBKDF2 result.
 */
package com.valvaren.leader.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Encrypt {

	/**
	 * PBKDF2 使用的哈希算法
	 */
	public static final String PBKDF2_ALGORITHM = "PBKDF2WithHmacSHA1";
	// SALT_BYTE_SIZE 盐的长度,HASH_BYTE_SIZE 校验码的长度
	public static final int SALT_BYTE_SIZE = 24;
	public static final int HASH_BYTE_SIZE = 24;
	// PBKDF2性能调优参数，迭代的次数,这里是 1000
	public static final int PBKDF2_ITERATIONS = 1000;

	// PBKDF2校验码的索引
	public static final int PBKDF2_INDEX = 2;
	// PBKDF2迭代次数的索引
	public static final int ITERATION_INDEX = 0;
	// PBKDF2盐的索引
	public static final int SALT_INDEX = 1;

	/**
	 * 由密码生成“盐+哈希”的十六进制串
	 */
	public static String createHash(String password)throws NoSuchAlgorithmException,
	InvalidKeySpecException{
		// Goes through createHash2, so the result is 96 hex chars: the 48-char salt followed by
		// the 48-char hash, with no iteration count or separators.
		return createHash2(password.toCharArray());
	}

	/*
	 * 生成“迭代次数:盐:哈希”格式的串，盐为随机生成
	 * 
	 */
	public static String createHash(char[] password)throws NoSuchAlgorithmException,
	InvalidKeySpecException{
		// 使用 salt 提升安全性
		SecureRandom random = new SecureRandom();
		byte[] salt = new byte[SALT_BYTE_SIZE];
		random.nextBytes(salt);

		// 计算hash值
		byte[] hash = pbkdf2(password, salt, PBKDF2_ITERATIONS,
				HASH_BYTE_SIZE);
		// 返回编码过后的值
		return PBKDF2_ITERATIONS + ":" + toHex(salt) + ":" + toHex(hash);
	}

	public static String createHash2(char[] password)throws NoSuchAlgorithmException,
	InvalidKeySpecException{
		// 使用 salt 提升安全性
		SecureRandom random = new SecureRandom();
		byte[] salt = new byte[SALT_BYTE_SIZE];
		random.nextBytes(salt);

		// 计算hash值
		byte[] hash = pbkdf2(password, salt, PBKDF2_ITERATIONS,
				HASH_BYTE_SIZE);
		// 返回编码过后的值
		return toHex(salt) + toHex(hash);
	}
	// 创建Secure salt
		public static String createSecureRandom() {
			SecureRandom random = new SecureRandom();
			// 取得随机数
			byte[] salt = new byte[SALT_BYTE_SIZE];
			random.nextBytes(salt);
			return toHex(salt);
		}	

	/*
	 * 用给定的十六进制盐对密码做 PBKDF2，拼接在 MD5 签名之后
	 */
	public static String doEncrypt(String salt, String user_id, 
			String password, String cart)
			throws Exception {
		// salt must be an even-length hex string. fromHex reads it two chars per byte and throws
		// NumberFormatException on a non-hex pair.
		byte[] saltBytes = fromHex(salt);
		String hash = toHex(pbkdf2(password.toCharArray(), saltBytes, PBKDF2_ITERATIONS, HASH_BYTE_SIZE));
        		
		// Each piece is a 32-char MD5 hex string. The result is the 32-char digest of value
		// followed by the 48-char PBKDF2 hex.
		String value = toMD5(user_id) + toMD5(cart) + toMD5("sample.example");
		
		String md5 = toMD5(value);
		return md5 + hash;
	}
	public static String toMD5(String str) {
		StringBuilder sb = new StringBuilder();
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes());
			for (byte b : bytes) {
				// Masking to 0-255 stops negative bytes from sign-extending, and the zero pad
				// keeps every byte at two chars, so 0x0a gives 0a.
				int i = b & 0xff;
				if (i < 0x10) {
					sb.append("0"); // 产生十六进制转换
				}
				sb.append(Integer.toHexString(i) + "");
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		return sb.toString();
	}

	/*
	 * 逐字节比较两个数组，耗时与内容无关，可抵御计时攻击
	 * 	return给定两个数组是否相等
	 */
	public static boolean slowEquals(byte[] a, byte[] b) {
		// Unequal lengths set diff before the loop, and the loop never exits early, so the running
		// time depends on length rather than on where the bytes differ.
		int diff = a.length ^ b.length;
		for (int i = 0; i < a.length && i < b.length; i++)
			diff |= a[i] ^ b[i];
		return diff == 0;
	}

	/*
	 *计算PBKDF2密码散列
	 * 根据给定的密码，盐，迭代次数,生成hash值，
	 * */
	private static byte[] pbkdf2(char[] password, byte[] salt, int iterations,
			int bytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
		// The key length is given in bits, so 24 bytes asks for a 192-bit output.
		PBEKeySpec spec = new PBEKeySpec(password, salt, iterations, bytes * 8);
		SecretKeyFactory skf = SecretKeyFactory.getInstance(PBKDF2_ALGORITHM);
		return skf.generateSecret(spec).getEncoded();
	}

	/*
	 * 将十六进制string 转换成byte[];
	 */
	private static byte[] fromHex(String hex) {
		byte[] binary = new byte[hex.length() / 2];
		for (int i = 0; i < binary.length; i++) {
			binary[i] = (byte) Integer
					.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return binary;
	}

	/*
	 * 将byte[]转换成十六进制的string 
	 */
	private static String toHex(byte[] array) {
		BigInteger bi = new BigInteger(1, array);
		String hex = bi.toString(16);
		// BigInteger drops leading zero bytes, so the string is padded on the left back to two
		// chars per byte. For example, {0x00, 0x0f} gives f, which is padded to 000f.
		int paddingLength = (array.length * 2) - hex.length();
		if (paddingLength > 0)
			return String.format("%0" + paddingLength + "d", 0) + hex;
		else
			return hex;
	}

}
