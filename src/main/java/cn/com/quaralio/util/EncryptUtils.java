/*
 * Decrypts Base64 text with DES in ECB mode using a key fixed in the class. Any failure, such as
 * bad Base64, bad padding or a missing provider, surfaces as an IllegalArgumentException wrapping
 * the cause.
 */
package cn.com.quaralio.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * 加密解密工具
 */
public class EncryptUtils {
	private static final String DES_KEY = "quaralio";

	/**
	 * DES解密（密文为Base64编码）
	 *
	 * @param data 密文
	 * @return 明文
	 */
	public static String decryptByDES(String data) {
		try {
			// DESKeySpec uses the first 8 bytes of the key bytes and throws if fewer are supplied.
			SecretKey key = SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8)));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			// The Base64 text is decoded before decryption, and the plaintext bytes are read as
			// UTF-8.
			return new String(cipher.doFinal(Base64.decodeBase64(data)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
