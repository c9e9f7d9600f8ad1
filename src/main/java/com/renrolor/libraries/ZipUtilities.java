/*
 * Zips every file below a folder into one zip file, either in the calling thread or in a
 * background thread. Call create to set the target, optionally setRunInBackground, then addFolder.
 * Callers poll getProgress, and cancelAllTasks stops the loop before the next file. zipFiles
 * closes the zip stream at its end, whether the work is done, cancelled or failed.
 */
package com.renrolor.libraries;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Writes a zip file of a folder, optionally in a background thread which
 * reports its progress. The zip file is finished when the task ends.
 */
public class ZipUtilities {

	private static Logger log = LogManager.getLogger();

	/**
	 * Progress and result of the zip task.
	 */
	public static class Progress {
		public static final int STATE_IDLE = 0;
		public static final int STATE_BUSY = 1;
		public static final int STATE_CANCELLED = 2;
		public static final int STATE_DONE = 3;
		public static final int STATE_FAILED = 4;

		/**
		 * These are volatile because the background thread writes them while another thread polls
		 * them. The state goes from IDLE to BUSY, then to DONE, CANCELLED or FAILED.
		 */
		private volatile int resultState = STATE_IDLE;
		private volatile int progressPct = 0;

		public boolean isBusy() {
			return resultState == STATE_BUSY;
		}

		public int getProgressPct() {
			return progressPct;
		}

		public int getResultState() {
			return resultState;
		}
	}

	private File zipFile;
	private boolean runInBackground = false;
	private volatile boolean cancelled = false;
	private Progress progress = new Progress();

	public void create(File zipFile) {
		this.zipFile = zipFile;
	}

	public void setRunInBackground(boolean runInBackground) {
		this.runInBackground = runInBackground;
	}

	public Progress getProgress() {
		return progress;
	}

	public void cancelAllTasks() {
		cancelled = true;
	}

	/**
	 * Add all files of a folder (recursively) to the zip file and finish it.
	 * @param folder The folder to zip
	 * @param withFolderName true: the entries start with the folder's name
	 */
	public void addFolder(File folder, boolean withFolderName) throws IOException {
		List<File> files = new ArrayList<File>();
		listFiles(folder, files);
		// Entry names are relative to the folder; with the name, a file a/b.txt inside folder
		// "pics" becomes "pics/a/b.txt".
		String prefix = withFolderName ? folder.getName() + "/" : "";
		// The stream is opened here, so an unwritable target throws IOException to the caller
		// while the state is still idle.
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		progress.resultState = Progress.STATE_BUSY;
		if (runInBackground) {
			new Thread(() -> zipFiles(zos, folder, prefix, files), "ZipUtilities").start();
		} else {
			zipFiles(zos, folder, prefix, files);
		}
	}

	private void listFiles(File folder, List<File> files) {
		File[] children = folder.listFiles();
		if (children != null) {
			for (File f : children) {
				if (f.isDirectory()) {
					listFiles(f, files);
				} else {
					files.add(f);
				}
			}
		}
	}

	private void zipFiles(ZipOutputStream zos, File folder, String prefix, List<File> files) {
		// It starts at 1, so an empty folder or only empty files never divides by zero; the
		// percent stays just under 100 until it is set to 100 on success.
		long bytesTotal = 1;
		for (File f : files) {
			bytesTotal += f.length();
		}
		long bytesDone = 0;
		int state = Progress.STATE_DONE;
		try (ZipOutputStream out = zos) {
			for (File f : files) {
				if (cancelled) {
					state = Progress.STATE_CANCELLED;
					break;
				}
				String name = folder.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
				out.putNextEntry(new ZipEntry(prefix + name));
				try (InputStream in = new FileInputStream(f)) {
					in.transferTo(out);
				}
				out.closeEntry();
				bytesDone += f.length();
				// Example: three files of 100 bytes give bytesTotal 301, so after the first file
				// the percent is 10000 / 301 = 33.
				progress.progressPct = (int)(bytesDone * 100 / bytesTotal);
			}
		} catch (IOException e) {
			log.error("Could not write zip file " + zipFile, e);
			state = Progress.STATE_FAILED;
		}
		if (state == Progress.STATE_DONE) {
			progress.progressPct = 100;
		}
		progress.resultState = state;
	}

}
