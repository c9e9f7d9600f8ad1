/*
 * Checks CryptUtilities against the JDK alone. The parts that encryptFile writes through
 * FileOutputSplitted must decrypt with plain AES/CBC/PKCS5Padding when the first 16 bytes are
 * taken as the IV. getMd5Checksum must give the same lowercase 32-digit hex for a file and for a
 * string.
 */
package com.renrolor.libraries;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrolor.io.FileOutputSplitted;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The order zip is encrypted into split parts as ControllerUploadOrder.orderCrypt
 * does it; the parts are uploaded with their MD5 hashes.
 */
public class CryptUtilitiesTest {

	@TempDir
	File tmp;

	@Test
	public void encryptedSplitPartsDecryptToTheZip() throws Exception {
		byte[] zip = new byte[250000];
		// A fixed seed keeps the 250000 bytes the same on every run.
		new Random(1).nextBytes(zip);
		File in = new File(tmp, "order.npzp");
		Files.write(in.toPath(), zip);

		FileOutputSplitted out = new FileOutputSplitted(new File(tmp, "order.nporder.filepart").getPath(), "out", 100000);
		new CryptUtilities("PLACEHOLDER_KEY!").encryptFile(in, out);

		Vector<File> parts = out.getOutputFiles();
		// 250000 is a multiple of 16, so PKCS5 adds a full 16-byte block; with the 16-byte IV in
		// front the output is 250032 bytes, which parts of 100000 bytes split into three.
		assertEquals(3, parts.size());
		// The parts are joined in the order getOutputFiles returns them, so this order must be the
		// order they were written in.
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (File part : parts) {
			all.write(Files.readAllBytes(part.toPath()));
		}
		byte[] enc = all.toByteArray();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("PLACEHOLDER_KEY!".getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(Arrays.copyOf(enc, 16)));
		// Decrypting from offset 16 skips the IV prefix that was also used to initialise the
		// cipher.
		assertArrayEquals(zip, cipher.doFinal(enc, 16, enc.length - 16));
	}

	@Test
	public void md5HexOfFileAndText() throws Exception {
		File f = new File(tmp, "abc.txt");
		Files.write(f.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptUtilities.getMd5Checksum(f));
		// The file and the string form must give one digest for the same three bytes.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptUtilities.getMd5Checksum("abc"));
		// leading zeros are kept: 32 digits
		assertTrue(CryptUtilities.getMd5Checksum("168").startsWith("006f52e9"));
	}

}
