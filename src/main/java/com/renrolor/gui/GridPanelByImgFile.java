/*
 * Shows image files as tiles in a GridPanel and fills in their preview icons from background
 * threads. pushTask adds a placeholder tile at once and queues a TaskItem; start launches worker
 * threads that call popTask until both queues are empty. Each worker loads the image off the event
 * thread and hands the result back through SwingUtilities.invokeLater, where the icon is set or
 * the tile removed. When a worker runs out of tasks it sends "ACTION_UPDATE_GUI" to the controller
 * listener; stopThreads empties the queues and waits briefly for the workers to end.
 */
package com.renrolor.gui;

import com.np.ImageUploader.core.view.PanelItemFileList;
import com.renrolor.libraries.ImageObjectCached;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Displays a list of image files as a grid. The preview icons of the items are loaded
 * by worker threads (from the exif preview, the cache or the file) and set via setItemIcon().
 */
public class GridPanelByImgFile {
	private static Logger log = LogManager.getLogger();
	/**
	 * Both queues are guarded by the lock on this object; popTask serves the exif queue before the
	 * picture queue.
	 */
	private volatile LinkedList<TaskItem> tasksExifPreview = new LinkedList<TaskItem>();
	private volatile LinkedList<TaskItem> tasksPicture = new LinkedList<TaskItem>();
	/**
	 * Workers created by start, kept so stopThreads can check whether they are still alive.
	 */
	private Vector<TaskThread> threads = new Vector<TaskThread>();
	private GridPanel panel;
	private ActionListener controllerListener;
	/**
	 * Target preview size, copied into each TaskItem and passed to each PanelItemFileList.
	 */
	protected int picWidthPxShould;
	protected int picHeightPxShould;

	public GridPanelByImgFile(ActionListener controllerListener, JPanel panel, int itemWidthPx, int itemHeightPx, int picWidthPxShould, int picHeightPxShould) {
		this.controllerListener = controllerListener;
		this.panel = new GridPanel(panel, itemWidthPx, itemHeightPx);
		this.picWidthPxShould = picWidthPxShould;
		this.picHeightPxShould = picHeightPxShould;
	}

	/**
	 * One queued unit of work: the file, the tile whose icon it fills, and the target size;
	 * showExifPreview decides which queue addTask puts it in.
	 */
	class TaskItem {
		private File file;
		private PanelItemFileList item;
		private MouseListener listener;
		private boolean showExifPreview;
		protected int picWidthPxShould;
		protected int picHeightPxShould;

		public File getFile() {
			return this.file;
		}

		public TaskItem(File file, PanelItemFileList component, MouseListener listener, boolean loadExifPreview, int picWidthPxShould, int picHeightPxShould) {
			this.file = file;
			this.listener = listener;
			this.item = component;
			this.showExifPreview = loadExifPreview;
			this.picWidthPxShould = picWidthPxShould;
			this.picHeightPxShould = picHeightPxShould;
		}

		@Override
		public String toString() {
			return this.file.getName();
		}

		public PanelItemFileList getItem() {
			return item;
		}

		public boolean showExifPreview() {
			return this.showExifPreview;
		}

	}

	/**
	 * Runs on the caller's thread: the tile is added and laid out immediately, before any image is
	 * loaded. Each task pushed here has showExifPreview true, so it lands in tasksExifPreview.
	 */
	public synchronized void pushTask(File file, MouseListener listener) {
		PanelItemFileList item = new PanelItemFileList(file.getName(), listener, null, file, this.panel.getItemWidthPx(), this.panel.getItemHeightPx(), picWidthPxShould, picHeightPxShould);
		this.panel.addGridItem(item);
		this.addTask(new TaskItem(file, item, listener, true, picWidthPxShould, picHeightPxShould));
	}

	private synchronized void addTask(TaskItem item) {
		if (item.showExifPreview()) {
			this.tasksExifPreview.add(item);
		} else {
			this.tasksPicture.add(item);
		}
	}

	/**
	 * Sum of both queues; start uses it to cap the number of workers.
	 */
	private int tasksCount() {
		return this.tasksExifPreview.size() + this.tasksPicture.size();
	}

	private boolean isTasksEmpty() {
		return this.tasksExifPreview.isEmpty() && this.tasksPicture.isEmpty();
	}

	/**
	 * Returns null once both queues are empty, which is how a worker knows to finish; synchronized
	 * so two workers never take the same task.
	 */
	public synchronized TaskItem popTask() {
		if (!this.tasksExifPreview.isEmpty()) {
			return this.tasksExifPreview.removeFirst();
		}
		if (!this.tasksPicture.isEmpty()) {
			return this.tasksPicture.removeFirst();
		}
		return null;
	}

	/**
	 * Clearing the queues first makes each worker's next popTask return null, so workers end after
	 * their current task. The wait is bounded, after which the count is reset and the thread list
	 * emptied.
	 */
	public void stopThreads() {
		this.clearTasks();
		// wait until all threads have stopped
		try {
			this.waitUntilThreadsCompleted();
		} catch (InterruptedException e) {
		}
		// reset thread counting to 0
		TaskThread.currentThreadCount = 0;
		// remove all thread objects
		this.threads.removeAllElements();
	}

	public synchronized void clearTasks() {
		this.tasksExifPreview.clear();
		this.tasksPicture.clear();
	}

	/**
	 * Polls every 100 ms whether every worker has died and gives up once more than 600 ms have
	 * passed; an empty thread list ends the loop on its first check.
	 */
	private void waitUntilThreadsCompleted() throws InterruptedException {
		int timeout = 600; // timeout in milliseconds
		long startTime = System.currentTimeMillis(); //fetch starting time
		while (true) {
			boolean allstopped = true;
			for (TaskThread thread: this.threads) {
				allstopped = allstopped && !thread.isAlive();
			}
			if (allstopped) {
				break;
			}
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
			}
			log.trace("waiting...");
			if ((System.currentTimeMillis() - startTime) > timeout) {
				break;
			}
		} 
	}

	/**
	 * Worker thread; several instances run at once, all pulling from the same queues of the
	 * enclosing object.
	 */
	class TaskThread extends Thread {
		private int idx;
		private static int currentThreadCount = 0;

		public TaskThread(int idx) {
			this.idx = idx;
		}

		@Override
		public void run() {
			// Counts workers currently inside run; stopThreads sets it back to 0.
			currentThreadCount++;
			TaskItem task;
			String filename = "";
			try {
				log.debug("TaskThread::run()::worker start");
				// Loops until popTask returns null; an exception from one task ends this worker's
				// loop, and filename names the task that was being processed.
				while ((task = GridPanelByImgFile.this.popTask()) != null) {
					filename = task.getFile().getName();
					this.processTask(task);
				}
			} catch (Exception e) {
				log.error("Thread exception for file " +filename, e);
			} catch (Error e) {
				log.error("Thread error for file " +filename, e);
			}
			currentThreadCount--;
			log.debug("TaskThread::Firing ACTION_UPDATE_GUI (=reposition of file&pic list");
			// Fired on the event thread once per worker, whether the loop ended normally or
			// through an exception.
			SwingUtilities.invokeLater(() -> GridPanelByImgFile.this.controllerListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ACTION_UPDATE_GUI")));
		}

		/**
		 * The slow load happens on this worker; only the grid update is queued to the event
		 * thread. A null image means the load failed, and the tile is then removed from the panel.
		 */
		public void processTask(TaskItem task) {
			ImageObjectCached img = this.loadImageFile(task);
			// the grid is changed on the event thread only
			SwingUtilities.invokeLater(() -> {
				if (img != null) {
					GridPanelByImgFile.this.panel.setItemIcon(task.getFile(), img, img.getWidthPx(), img.getHeightPx(), task.getItem());
				} else {
					log.trace("processTask::could not load item icon -> removing file from filelist: " +task.getFile());
					GridPanelByImgFile.this.panel.removeFromPanel(task.getItem(), false);
				}
			});
		}

		/**
		 * Order tried: if the cache already holds this file at the target size, load from cache;
		 * otherwise take the preview embedded in the exif data and resize it to the target size;
		 * if there is none, fall back to loadFromCache. Returns null on any failure, including
		 * OutOfMemoryError, which is logged separately.
		 */
		public ImageObjectCached loadImageFile(TaskItem item) {
			boolean loaded = false;
			try {
				ImageObjectCached img = new ImageObjectCached().addCacheSize(item.picWidthPxShould, item.picHeightPxShould);
				boolean isFileCached = img.isCached(item.getFile(), item.picWidthPxShould, item.picHeightPxShould);
				if (!isFileCached) {
					loaded = img.loadExifPreview(item.getFile());
					if (loaded) {
						// preview exists in exif, resize it to the wanted size
						log.trace("Loading from exif:  " + item.getFile().getName());
						img.resize(item.picWidthPxShould, item.picHeightPxShould, true, false);
					} else {
						// no exif preview: load from file
						log.trace("Loading from file:  "+ item.getFile().getName());
						loaded = img.loadFromCache(item.getFile(), item.picWidthPxShould, item.picHeightPxShould, false);
					}
				} else {
					// load from cache
					log.trace("Loading from cache: "+ item.getFile().getName());
					loaded = img.loadFromCache(item.getFile(), item.picWidthPxShould, item.picHeightPxShould, false);
				}
				if (loaded) {
					return img;
				} else {
					log.trace("Could not load picture " +item.getFile());
				}
			} catch (OutOfMemoryError e) {
				log.error("Out of memory error ("+ item.getFile().getPath()+ "): "+ e, e);
				loaded = false;
			} catch (Exception | Error e) {
				log.error("Unexpected error (" +item.getFile().getPath()+ ")", e);
				loaded = false;
			}
			return null;
		}
	}

	public void clearPanel(boolean selectedOnly) {
		this.panel.clearPanel(selectedOnly);
	}

	/**
	 * Does nothing when both queues are empty and never starts more workers than queued tasks:
	 * start(4) with 2 tasks starts 2 threads. Each thread is started before it is recorded in
	 * threads.
	 */
	public void start(int threadCount) {
		if (this.isTasksEmpty()) {
			return;
		}

		// Threads start
		if (threadCount > this.tasksCount()) {
			threadCount = this.tasksCount();
		}
		for (int i = 0; i < threadCount; i++) {
			TaskThread thread = new TaskThread(i);
			thread.start();
			this.threads.addElement(thread);
		}
	}

	public void repositionItems() {
		this.panel.repositionItems();
	}

}
