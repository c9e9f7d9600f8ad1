package com.renrolor.net;

/**
 * Progress of an http upload.
 */
public class ProgressEntityWrapper {

	/**
	 * Receives the progress of an upload.
	 */
	public interface ProgressListener {
		/**
		 * Implementations receive the current upload progress as a float.
		 */
		void progress(float pct);
	}

}
