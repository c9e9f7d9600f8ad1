package com.renrolor.libraries;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class for encryption (AES) and checksum (MD5) utility functions.
 */
public class CryptUtilities {

	private SecretKeySpec key;

	/**
	 * @param key The AES key, 16 characters for AES-128
	 */
	public CryptUtilities(String key) {
		this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
	}

	/**
	 * Encrypt a file with AES/CBC/PKCS5Padding. The random IV (16 bytes) is
	 * written first. The output stream is closed at the end.
	 * @param in The file to encrypt
	 * @param out The target stream
	 */
	public void encryptFile(File in, OutputStream out) throws IOException, GeneralSecurityException {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		out.write(iv);
		try (InputStream is = new FileInputStream(in); OutputStream os = new CipherOutputStream(out, cipher)) {
			is.transferTo(os);
		}
	}

	/**
	 * @return MD5 hash of the text as 32 lower-case hex digits
	 */
	public static String getMd5Checksum(String txt) {
		return HexFormat.of().formatHex(md5().digest(txt.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * @return MD5 hash of the file content as 32 lower-case hex digits
	 */
	public static String getMd5Checksum(File file) throws IOException {
		MessageDigest md = md5();
		try (InputStream is = new FileInputStream(file)) {
			byte[] buf = new byte[65536];
			int len;
			while ((len = is.read(buf)) > 0) {
				md.update(buf, 0, len);
			}
		}
		return HexFormat.of().formatHex(md.digest());
	}

	private static MessageDigest md5() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

}
