package com.np.ImageUploader.core.controller;

import com.renrolor.libraries.WebUtilities;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.event.HyperlinkEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Controller for hyperlink actions: opens the link in the browser.
 *
 */
public class ControllerHyperlink
{

	/**
	 * Action command string.
	 */
	final public static String ACTION_BROWSE_TO_HYPERLINK = "ACTION_BROWSE_TO_HYPERLINK";

	private static Logger log = LogManager.getLogger();

	/**
	 * Handle hyperlinks. Open browser window.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		// A browser opens only when the source object is a HyperlinkEvent. Any other source is
		// ignored without a message.
		actionPerformAll(ae.getActionCommand(), ae.getSource(), null, "actionPerformed");
	}

	/**
	 * Now use one common method which has the same logic if a button is clicked
	 * or a button is invoked via keyboard actions.
	 *
	 * @param actionCommand
	 * @param objSource
	 * @param objTarget
	 */
	public void actionPerformAll(String actionCommand, Object objSource,
		Object objTarget, String sourceComponent)
	{
		JComponent compSource = null;
		// The null check is redundant, because instanceof is already false for null.
		if(objSource != null && objSource instanceof JComponent)
			compSource = (JComponent)objSource;
		log.debug("ControllerHyperlink::" + sourceComponent + " = " +
			actionCommand + " / comp.getClass() = " +
			(compSource == null ? "<null>" : compSource.getClass()) +
			" / comp.getName() = " +
			(compSource == null ? "<null>" : compSource.getName()));
		try
		{
			log.trace(
				"ControllerHyperlink::actionPerformed::start (" + actionCommand +
					")");

			// A null actionCommand makes the switch throw a NullPointerException. It is logged
			// below like every other failure here.
			switch(actionCommand)
			{
				case ACTION_BROWSE_TO_HYPERLINK:
					if(objSource instanceof HyperlinkEvent)
					{
						HyperlinkEvent ev = (HyperlinkEvent)objSource;
						WebUtilities.openWebsite(ev.getURL().toString());
					}
					break;
				default:
					log.trace("Unknown action " + actionCommand);
					break;
			}
		}
		catch(Exception ex)
		{
			log.error("Action performing returned exception", ex);
		}
		catch(Throwable ex)
		{
			// Errors are also caught and logged, so nothing thrown while opening the browser
			// reaches the caller.
			log.error("Action performing returned throwable", ex);
		}
		log.trace(
			"ControllerHyperlink::actionPerformed::finished (" + actionCommand +
				")");
	}

}
