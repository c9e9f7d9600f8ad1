/*
 * Shows the failed-order screen: a title, a fixed-size HTML label listing the failure reasons, and
 * one button that sends ACTION_SHOW_CART to the listener. The reasons come from the constructor
 * arguments. A string-keyed property map lets callers attach arbitrary values to the panel.
 */
package com.np.ImageUploader.core.view;

import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class PanelOrderFailed extends JPanel {
	private static final long serialVersionUID = 7604637780933799561L;

	// Schlüssel vom Hash für die properties
	HashMap<String, Object> properties = new HashMap<String, Object>();

	public static final String ACTION_BTN_NEXT = "ACTION_BTN_FINITO_NEXT";

	private JButton btnNext;

	public Object getProperty(String key) {
		return properties.get(key);
	}

	/**
	 * Returns the value previously stored under the key, or null if there was none.
	 */
	public Object setProperty(String key, Object value) {
		return properties.put(key, value);
	}

	public PanelOrderFailed(EventListener listener, String failedMessage, Vector<String> failedMessages) {
		setLayout(null);

		JLabel lblTitle = new JLabel("DER BESTELLVORGANG IST FEHLGESCHLAGEN");
		lblTitle.setFont(new Font("Arial Black", Font.PLAIN, 16));
		lblTitle.setBounds(26, 22, 532, 23);
		add(lblTitle);

		DefaultTableCellRenderer rendererCenter = new DefaultTableCellRenderer();
		rendererCenter.setHorizontalAlignment(SwingConstants.CENTER);

		DefaultTableCellRenderer rendererRight = new DefaultTableCellRenderer();
		rendererRight.setHorizontalAlignment(SwingConstants.RIGHT);

		btnNext = new JButton("Zum Warenkorb");
		btnNext.setBounds(90, 350, 174, 23);
		NpTheme.colorizeComponent(btnNext, "BLUE");
		add(btnNext);

		// Reasons are chosen in priority order. A non-null failedMessages vector wins even when it
		// is empty, which produces an empty list. Otherwise a non-empty failedMessage becomes a
		// single item. Otherwise two default reasons are shown. For example, failedMessages null
		// and failedMessage "" falls through to the defaults. Messages are inserted into the HTML
		// as given.
		String txt = "<html>\n" + "<div style=\"font-weight: normal; \">\n\n" + "<ul>\n";

		if (failedMessages != null) {
			for (String msg : failedMessages) {
				txt += "  <li>" + msg + "</li>\n";
			}
		} else if (failedMessage != null && !"".equals(failedMessage)) {
			txt += "  <li>" + failedMessage + "<br><br></li>\n";
		} else {

			txt += "  <li>Ihre Internetverbindung wurde während der Übertragung unterbrochen. Bitte wiederholen Sie dann Ihre Bestellung.<br><br></li>\n"
					+ "  <li>Es wurden bestellte Dateien/Fotos aus dem Bilderordner, in dem sich Ihre Fotos/Dateien befinden, gelöscht. Löschen Sie dann bitte den Warenkorb der Bestellsoftware und wiederholen Ihre Fotobestellung.   \n";
		}

		txt += "</ul>\n" + "</div>\n" + "</html>";

		JLabel lblInfo = new JLabel(txt);
		lblInfo.setVerticalAlignment(SwingConstants.TOP);
		lblInfo.setBounds(26, 66, 1000, 273);
		add(lblInfo);

		addListeners(listener);

	}

	private void addListeners(EventListener listener) {
		if (listener != null) {
			// The button reports the literal command ACTION_SHOW_CART.
			btnNext.setActionCommand("ACTION_SHOW_CART");
			btnNext.addActionListener((ActionListener) listener);
		}
	}

}
