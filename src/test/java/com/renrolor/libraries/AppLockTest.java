/*
 * Checks that AppLock.lockInstance takes a lock on a path whose config folder is not created
 * beforehand, leaves the lock file on disk, and refuses a second lock on the same path.
 */
package com.renrolor.libraries;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Only one instance of the application runs per lock file.
 */
public class AppLockTest {

	@TempDir
	File tmp;

	@Test
	public void secondInstanceIsRefused() {
		String lockFile = new File(tmp, "config" + File.separator + "app.lock").getPath();
		assertTrue(AppLock.lockInstance(lockFile));
		assertTrue(new File(lockFile).exists());
		assertFalse(AppLock.lockInstance(lockFile));
	}

}
