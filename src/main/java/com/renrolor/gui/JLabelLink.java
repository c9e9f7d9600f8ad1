package com.renrolor.gui;

import com.renrolor.libraries.WebUtilities;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * Label with html text which opens an url in the browser when clicked.
 *
 */
public class JLabelLink extends JLabel
{

	private static final long serialVersionUID = 2630854963158307127L;

	/**
	 * @param text
	 *            Html text, with or without the html tag.
	 * @param url
	 *            Url to open, "" = no link.
	 * @param tooltip
	 *            Tooltip text, "" = none.
	 */
	public JLabelLink(String text, final String url, String tooltip)
	{
		super(text);
		if(!"".equals(text) && !text.toLowerCase().startsWith("<html>"))
			setText("<html>" + text + "</html>");
		if(!"".equals(tooltip))
			setToolTipText(tooltip);

		if(!"".equals(url))
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent me)
				{
					WebUtilities.openWebsite(url);
				}
			});
		}
	}

}
