package com.renrolor.libraries;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Allows only one running instance of the application per lock file.
 */
public class AppLock {

	private static Logger log = LogManager.getLogger();

	/**
	 * Lock the given file for the life of this process.
	 * @param lockFile The lock file, e.g. "config/app.lock"
	 * @return false if another instance holds the lock or the file cannot be locked
	 */
	public static boolean lockInstance(String lockFile) {
		try {
			final File file = new File(lockFile);
			if (file.getAbsoluteFile().getParentFile() != null) {
				file.getAbsoluteFile().getParentFile().mkdirs();
			}
			final RandomAccessFile raf = new RandomAccessFile(file, "rw");
			final FileLock lock = raf.getChannel().tryLock();
			if (lock != null) {
				Runtime.getRuntime().addShutdownHook(new Thread() {
					public void run() {
						try {
							lock.release();
							raf.close();
							file.delete();
						} catch (Exception e) {
							log.error("Unable to remove lock file: " + lockFile, e);
						}
					}
				});
				return true;
			}
			raf.close();
		} catch (Exception e) {
			log.error("Unable to create and/or lock file: " + lockFile, e);
		}
		return false;
	}

}
