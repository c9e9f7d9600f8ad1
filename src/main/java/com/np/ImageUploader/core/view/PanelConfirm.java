/*
 * Shows the order confirmation step: a title, a PanelShopcartSub cart summary, an optional
 * marketing opt-in checkbox, a required terms checkbox, and buttons for going back, ordering more
 * products, saving the order and buying. Every button click goes to the caller's listener by
 * action command. Before a purchase the caller is expected to call checkInputs, which fails while
 * the terms checkbox is unticked. hasAcceptMarketing reports the opt-in.
 */
package com.np.ImageUploader.core.view;

import com.np.ImageUploader.core.controller.ControllerDialog;
import com.np.ImageUploader.core.model.order.ModelCustomer;
import com.np.ImageUploader.core.model.order.ModelOrderCollection;
import com.renrolor.db.JdbcConnect;
import com.renrolor.gui.CheckboxTextLink;
import com.renrolor.gui.SwingToolLib;
import com.renrolor.gui.SwingToolLibTabOrder;

import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.EventListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class PanelConfirm extends JPanel {
	private static final long serialVersionUID = 7604637780933799561L;
	
	public static final String ACTION_BTN_BACK = "ACTION_BTN_CONF_BACK";
	public static final String ACTION_BTN_NEXT = "ACTION_BTN_CONF_NEXT";
	private JButton btnNext;
	private JButton btnStartScreen;
	private JButton btnBack;
	private PanelShopcartSub panelCartSub;
	private SwingToolLibTabOrder tabOrder;
	private CheckboxTextLink cbxMarketing;
	private CheckboxTextLink cbxAgb;
	private JButton btnOrderSave;

	/**
	 * Create the panel.
	 */
	public PanelConfirm(EventListener listener) {
		setLayout(null);
		
		JLabel lblWarenkorb = new JLabel("BESTELLUNG BESTÄTIGEN");
		lblWarenkorb.setFont(new Font("Arial Black", Font.PLAIN, 16));
		lblWarenkorb.setBounds(26, 22, 248, 23);
		add(lblWarenkorb);
		
		DefaultTableCellRenderer rendererCenter = new DefaultTableCellRenderer();
		rendererCenter.setHorizontalAlignment(SwingConstants.CENTER);
		
		DefaultTableCellRenderer rendererRight = new DefaultTableCellRenderer();
		rendererRight.setHorizontalAlignment(SwingConstants.RIGHT);
		
		// The main buttons share this baseline, and the start-screen button sits one row lower at
		// 450 + 29 = 479.
		int buttonY = 450;
		btnBack = new JButton("Zurück");
		btnBack.setBounds(26, buttonY, 86, 23);
		NpTheme.colorizeComponent(btnBack, "BLUE");
		add(btnBack);
		
		btnStartScreen = new JButton("weitere Foto-Produkte bestellen");
		btnStartScreen.setBounds(26, buttonY+29, 240, 23);
		NpTheme.colorizeComponent(btnStartScreen, "BLUE");
		add(btnStartScreen);
		
		btnNext = new JButton("Jetzt kaufen");
		btnNext.setBounds(514, buttonY, 174, 23);
		NpTheme.colorizeComponent(btnNext, "GREEN");
		add(btnNext);
		
		btnOrderSave = new JButton("Bestellung speichern");
		btnOrderSave.setBounds(235, buttonY, 170, 23);
		NpTheme.colorizeComponent(btnOrderSave, "BLUE");
		add(btnOrderSave);
		
		// Shopping cart overview
		panelCartSub = new PanelShopcartSub(listener, true, true);
		panelCartSub.setBounds(26, 68, 676, 300);
        add(panelCartSub);		
        
		String urlAgb = "https://www.shop.example/agb/";
		String urlDatenschutz = "https://www.shop.example/datenschutzerklaerung/";
		String urlWiderruf = "https://www.shop.example/widerruferklaerung/";
		
		// Marketing email-checkbox
		cbxMarketing =
				new CheckboxTextLink(
					"Ich möchte Warengutscheine, Angebote und wichtige Informationen per Email erhalten.",
					"", "", "",
					2);
		cbxMarketing.setBounds(26, 363, 662, 26);
		add(cbxMarketing);
				
		// AGB-checkbox
		String color = ViewMain.isDarkMode() ? "#cccccc" : "#000000";
		// The sentence is split across the checkbox and the label below it: the checkbox holds the
		// start and the linked part, and lblAgbSecondLine holds the rest, right-aligned
		// underneath.
		cbxAgb =
				new CheckboxTextLink("Ich habe die ",
						"<font color='"+color+"'><b>Allgemeinen Geschäftsbedingungen</b> und die <b>Widerrufsbelehrung</b></font>",
						"",
						urlAgb,
						2);
		cbxAgb.setBounds(26, 390, 662, 26);
		add(cbxAgb);
		
		JLabel lblAgbSecondLine = new JLabel("gelesen und stimme diesen zu.");
		lblAgbSecondLine.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAgbSecondLine.setBounds(26, 410, 626, 26);
		add(lblAgbSecondLine);
		        
		addListeners(listener);
		
		// Tab order
		tabOrder = new SwingToolLibTabOrder();
		tabOrder.addComponent(cbxMarketing.getJCheckBox());
		tabOrder.addComponent(cbxAgb.getJCheckBox());
		tabOrder.addComponent(btnBack);
		tabOrder.addComponent(btnStartScreen);
		tabOrder.addComponent(btnNext);
		SwingToolLib.requestFocus(btnNext);
	}
	
	/**
	 * Passes the connection, order collection and customer straight to the cart sub-panel.
	 */
	public void showCart(JdbcConnect conn, ModelOrderCollection orderCollection, ModelCustomer cust) {
		panelCartSub.showCart(conn, orderCollection, cust);
	}

	/**
	 * The start-screen and save commands are literal strings rather than constants, so the
	 * listener must compare against these exact texts.
	 */
	private void addListeners(EventListener listener) {
		if (listener == null) return;
		
		btnBack.setActionCommand(ACTION_BTN_BACK);
		btnBack.addActionListener((ActionListener)listener);

		btnStartScreen.setActionCommand("ACTION_BTN_STARTSCREEN");
		btnStartScreen.addActionListener((ActionListener)listener);

		btnNext.setActionCommand(ACTION_BTN_NEXT);
		btnNext.addActionListener((ActionListener)listener);
		
		btnOrderSave.setActionCommand("ACTION_ORDER_SAVE");
		btnOrderSave.addActionListener((ActionListener)listener);
	}

	/**
	 * Only the terms checkbox is required; the marketing checkbox has no effect on the result.
	 * While the terms checkbox is unticked, a dialog explains the problem and false is returned.
	 */
	public boolean checkInputs(ViewMain viewMain) {
		boolean result = true;
		
		if (result) {
			result = cbxAgb.isSelected();
		}
		
		if (!result) {
			// Show message dialog box
			final ViewDialog viewDialog = new ViewDialog(viewMain,
					"<html><strong>Bitte beachten Sie!</strong><br><br>Sie haben unsere <strong>Allgemeinen Gesch&auml;ftsbedingungen (AGB)</strong> "+
					"und <strong>Widerrufsbelehrung</strong> bisher noch nicht bestätigt.<br><br>Bitte lesen Sie diese Informationen sorgfältig "+
					"durch und bestätigen diese, bevor Sie auf <font color='red'><strong>Jetzt kaufen</strong></font> klicken.</html>",
					"/np/img/logo-1np.png", true, false, 400, 400, 450, 230);
			new ControllerDialog(viewDialog);
		}
		
		return result;
	}
	
	/**
	 * Sets both checkboxes to the same state at once.
	 */
	public void setCheckboxesSelected(boolean selected) {
		cbxMarketing.setSelected(selected);
		cbxAgb.setSelected(selected);
	}
	
	public boolean hasAcceptMarketing() {
		return cbxMarketing.isSelected();
	}
}
