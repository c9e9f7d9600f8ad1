/*
 * Zips an order folder with ZipUtilities in background mode and polls getProgress until it is no
 * longer busy. It then checks the done state, 100 percent and the entry names, which are relative
 * to the folder. A second test cancels before addFolder and expects no done state.
 */
package com.renrolor.libraries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The order folder is zipped in the background as ControllerUploadOrder.orderZip
 * polls it.
 */
public class ZipUtilitiesTest {

	@TempDir
	File tmp;

	private File createOrderFolder() throws Exception {
		File folder = new File(tmp, "order");
		new File(folder, "pics").mkdirs();
		Files.writeString(new File(folder, "order.json").toPath(), "{}");
		// 300000 zero bytes give the zip some work and a size to check in the archive.
		Files.write(new File(folder, "pics/1.jpg").toPath(), new byte[300000]);
		return folder;
	}

	@Test
	public void zipsFolderInBackground() throws Exception {
		File folder = createOrderFolder();
		File zipFile = new File(tmp, "order.npzp");
		ZipUtilities zip = new ZipUtilities();
		zip.create(zipFile);
		zip.setRunInBackground(true);
		zip.addFolder(folder, false);
		// The loop polls every 20 ms until the background work has ended.
		while (zip.getProgress().isBusy()) {
			Thread.sleep(20);
		}
		assertEquals(ZipUtilities.Progress.STATE_DONE, zip.getProgress().getResultState());
		assertEquals(100, zip.getProgress().getProgressPct());
		Set<String> names = new TreeSet<>();
		try (ZipFile zf = new ZipFile(zipFile)) {
			for (ZipEntry e : java.util.Collections.list(zf.entries())) {
				names.add(e.getName());
			}
			assertEquals(300000, zf.getEntry("pics/1.jpg").getSize());
		}
		// Exactly two names: the order folder itself and the pics folder get no entries of their
		// own.
		assertEquals(Set.of("order.json", "pics/1.jpg"), names);
	}

	@Test
	public void cancelledZipIsNoSuccess() throws Exception {
		File folder = createOrderFolder();
		ZipUtilities zip = new ZipUtilities();
		zip.create(new File(tmp, "order.npzp"));
		// Cancelling before addFolder must still leave the result short of STATE_DONE.
		zip.cancelAllTasks();
		zip.addFolder(folder, false);
		assertNotEquals(ZipUtilities.Progress.STATE_DONE, zip.getProgress().getResultState());
	}

}
