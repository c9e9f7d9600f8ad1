package com.np.ImageUploader.core.controller;

import com.np.ImageUploader.core.view.ViewDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Controller for a simple message dialog.
 *
 */
public class ControllerDialog implements ActionListener
{

	/**
	 * The view window object.
	 */
	private ViewDialog view;

	private static Logger log = LogManager.getLogger();

	/**
	 * Register for button event handling and display the dialog.
	 *
	 * @param view
	 */
	public ControllerDialog(ViewDialog view)
	{
		this.view = view;
		this.view.getOkButton().addActionListener(this);
		this.view.getCancelButton().addActionListener(this);
		this.view.setVisible(true);
	}

	/**
	 * Handle clicks on the buttons.
	 */
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		Boolean closeDialog = false;

		switch(ae.getActionCommand())
		{
		case "ACTION_BTN_OK":
			closeDialog = true;
			break;
		case "ACTION_BTN_CANCEL":
			closeDialog = true;
			break;
		default:
			log.error("Unknown action " + ae.getActionCommand());
			break;
		}

		/*
		 * Close dialog after processing everything.
		 */
		if(closeDialog)
		{
			this.view.setVisible(false);
			this.view.dispose();
		}
	}

}
