/*
 * Shows the order-confirmation screen: a title, a fixed HTML text label and a single button that
 * reports ACTION_SHOW_HOME to the listener. The constructor takes no message arguments, so the
 * content is always the same. A string-keyed property map lets callers attach values to the panel.
 */
package com.np.ImageUploader.core.view;

import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.EventListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class PanelOrderFinished extends JPanel {
	private static final long serialVersionUID = 7604637780933799561L;

	// Schlüssel vom Hash für die properties
	HashMap<String, Object> properties = new HashMap<String, Object>();

	public static final String ACTION_BTN_NEXT = "ACTION_BTN_FINITO_NEXT";

	private JButton btnNext;

	/**
	 * Returns null for a key that was never set.
	 */
	public Object getProperty(String key) {
		return properties.get(key);
	}

	/**
	 * Returns the value the key held before, or null.
	 */
	public Object setProperty(String key, Object value) {
		return properties.put(key, value);
	}

	public PanelOrderFinished(EventListener listener) {
		// Null layout: components appear only where their setBounds calls place them.
		setLayout(null);

		JLabel lblTitle = new JLabel("BESTELLUNG ERFOLGREICH!");
		lblTitle.setFont(new Font("Arial Black", Font.PLAIN, 16));
		lblTitle.setBounds(26, 22, 322, 23);
		add(lblTitle);

		DefaultTableCellRenderer rendererCenter = new DefaultTableCellRenderer();
		rendererCenter.setHorizontalAlignment(SwingConstants.CENTER);

		DefaultTableCellRenderer rendererRight = new DefaultTableCellRenderer();
		rendererRight.setHorizontalAlignment(SwingConstants.RIGHT);

		btnNext = new JButton("Zur Startseite");
		btnNext.setBounds(320, 420, 174, 23);
		NpTheme.colorizeComponent(btnNext, "BLUE");
		add(btnNext);

		// The whole text is one HTML string, so Swing renders its paragraphs, bold runs and line
		// breaks inside a single label. Text that does not fit the label's 577 by 370 bounds is
		// not shown.
		JLabel lblInfo = new JLabel("<html>\r\n" + "<div style=\"font-weight: normal; \">\r\n"
				+ "<p><b>Vielen Dank für Ihre Bestellung!</b></p><br>\r\n"
				+ "\r\n"
				+ "<p>Wenn Ihre Bestellung erfolgreich übertragen wurde, erhalten Sie von uns umgehend eine Bestellbestätigung mit Ihren genauen Bestellmengen und dem zu zahlenden Endpreis. Die Emailbestätigung wird an die von Ihnen angegebene Email-Adresse gesendet. Bitte überprüfen Sie dort die aufgeführten Bestelldaten. </p><br>\r\n\r\n"
				+ "<p><b>Info!</b></p><br>\r\n"
				+ "<p><b>Die genauen Produktions- und Lieferzeiten für Ihre Bestellung entnehmen Sie bitte der Bestellbestätigung!</b></p><br>\r\n\r\n"
				+ "<p><b>Hinweis!</b></p><br>\r\n"
				+ "<p>Die von uns gesendete Email-Bestätigung kann durch einen zu hohen Spamfilterschutz irrtümlich als Spam erkannt werden. Kontrollieren Sie aus diesem Grund bitte auch den Spamordner Ihres Email-Programmes. </p><br>\r\n\r\n"
				+ "<p>Vielen Dank</p><br>\r\n" + "<p><b>Ihr Team von BILDERWERK </b></p>\r\n" + "\r\n" + "</div>\r\n"
				+ "</html>");
		lblInfo.setVerticalAlignment(SwingConstants.TOP);
		lblInfo.setBounds(26, 66, 577, 370);
		add(lblInfo);

		addListeners(listener);

	}

	private void addListeners(EventListener listener) {
		// With a null listener the button gets no command and does nothing. Otherwise the listener
		// must be an ActionListener for the cast to succeed.
		if (listener != null) {
			btnNext.setActionCommand("ACTION_SHOW_HOME");
			btnNext.addActionListener((ActionListener) listener);
		}
	}

}
