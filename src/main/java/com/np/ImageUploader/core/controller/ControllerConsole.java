package com.np.ImageUploader.core.controller;

import com.np.ImageUploader.core.NpImageUploader;
import com.np.ImageUploader.core.model.other.ModelMain;
import com.np.ImageUploader.core.view.ViewConsole;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Controller for the developer console: lists the events of the main model.
 * The console is only shown in the dev run mode.
 *
 */
public class ControllerConsole implements ActionListener
{

	private ModelMain model;

	private ViewConsole view;

	private static Logger log = LogManager.getLogger();

	/**
	 * Register at the model and display the console in dev mode.
	 *
	 * @param model
	 * @param view
	 */
	public ControllerConsole(ModelMain model, ViewConsole view)
	{
		this.model = model;
		this.view = view;
		this.model.addListener(this);
		if(NpImageUploader.isDevMode())
			this.view.setVisible(true);
	}

	/**
	 * Append each model event to the console.
	 */
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		String line = ae.getActionCommand() + ": "
			+ this.model.getFileSelectFolder();
		log.trace("ControllerConsole::" + line);
		this.view.addLine(line);
	}

}
