package com.np.ImageUploader.core.controller;

/**
 * Adapter for status updates to the GUI.
 * 
 */
public interface StatusUpdateAdapter
{
	/**
	 * Reset the status bar.
	 * 
	 * @param countMax
	 *            Max number of steps if the entire process is split into
	 *            multiple steps.
	 */
	void resetStatusSteps(int countMax);

	/**
	 * Set next step.
	 * 
	 * @param countMax
	 *            Max number of steps.
	 * @throws Exception
	 */
	void setStatusNextStep(int countMax) throws Exception;

	/**
	 * Set current status.
	 * 
	 * @param message
	 *            New message.
	 * @param step
	 *            Step index number.
	 */
	void setStatus(String message, int step);

	/**
	 * Set current progress.
	 * 
	 * @param progressPct
	 *            Progress in percent.
	 */
	void setStatusPct(int progressPct);
}
