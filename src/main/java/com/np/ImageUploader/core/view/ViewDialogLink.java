package com.np.ImageUploader.core.view;

import com.np.ImageUploader.core.controller.ControllerHyperlink;

import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Html text with clickable links for message dialogs (JOptionPane). The links
 * open in the browser.
 *
 */
public class ViewDialogLink extends JEditorPane implements HyperlinkListener
{

	private static final long serialVersionUID = 5403128792684570213L;

	private ControllerHyperlink controller = new ControllerHyperlink();

	/**
	 * @param html
	 *            Html text with links.
	 */
	public ViewDialogLink(String html)
	{
		super("text/html", html);
		putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		setFont(UIManager.getFont("Label.font"));
		setEditable(false);
		setOpaque(false);
		addHyperlinkListener(this);
	}

	/**
	 * Open a clicked link in the browser.
	 */
	@Override
	public void hyperlinkUpdate(HyperlinkEvent he)
	{
		if(he.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
			controller.actionPerformAll(
				ControllerHyperlink.ACTION_BROWSE_TO_HYPERLINK, he, null,
				"hyperlinkUpdate");
	}

}
