/*
 * Covers the OSUtilities name helpers, the architecture name and SystemUtilities.execWait.
 * Relative paths resolve in the working folder. A taken name gets a -2 suffix before its
 * extension, or at the end when only the folder name holds a dot. execWait must read long output
 * without blocking.
 */
package com.renrolor.libraries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * OSUtilities' file-name helpers and system figures, SystemUtilities.execWait
 * (files relative to the working folder target/test-work).
 */
public class OSUtilitiesTest
{

	@Test
	public void fileNamesWithoutFolderOrInADottedFolder() throws Exception
	{
		Files.writeString(new File("bild.jpg").toPath(), "x");
		// Removing a leftover bild-2.jpg makes -2 the first free name even after an earlier run.
		Files.deleteIfExists(new File("bild-2.jpg").toPath());
		assertEquals(new File("bild-2.jpg").getCanonicalFile(),
			OSUtilities.fileCheckNonExistence("bild.jpg").getCanonicalFile());
		assertEquals("bild.neu.jpg", new OSUtilities().addFilenameSuffix("bild.jpg", "neu"));
		assertEquals("jpg", new OSUtilities.Filename(new File("alben", "bild.jpg")).getExtension());
		assertEquals("bild", new OSUtilities.Filename("bild.jpg").getFilename());

		// Only the folder name alben.2024 has a dot, so the suffix must go after strand and not
		// before that dot.
		File plain = new File("alben.2024", "strand");
		plain.getParentFile().mkdirs();
		Files.writeString(plain.toPath(), "x");
		assertEquals(new File("alben.2024", "strand-2"), OSUtilities.fileCheckNonExistence(plain));
	}

	@Test
	public void amd64IsA64BitSystem()
	{
		// what a 64-bit JVM on Linux reports (this machine may be another one)
		String arch = System.getProperty("os.arch");
		System.setProperty("os.arch", "amd64");
		try
		{
			assertEquals("64bit", OSUtilities.getOSArchType());
		}
		finally
		{
			// Restoring os.arch in finally keeps the faked value away from later tests even when
			// the assertion fails.
			System.setProperty("os.arch", arch);
		}
	}

	@Test
	public void execWaitReadsMoreOutputThanThePipeHolds() throws Exception
	{
		SystemUtilities sc = new SystemUtilities();
		// seq prints the numbers 1 to 15000, one per line, which is 78894 bytes, more than a 64 KB
		// Linux pipe buffer. If the output were not read while the child runs, the child would
		// block, and the 20-second preemptive timeout turns that into a failure.
		int exit = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> sc.execWait(new File("seq"), "15000"));
		assertEquals(0, exit);
		assertTrue(sc.getOutputTxt().endsWith("\n15000\n"));
	}

}
