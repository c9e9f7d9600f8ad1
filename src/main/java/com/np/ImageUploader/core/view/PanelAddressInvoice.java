/*
 * Builds the invoice-address step: a title, an embedded PanelAddressSub holding the address
 * fields, and either a Zurück/Weiter pair or a single Speichern button, chosen by the constructor
 * flag. Button clicks reach the caller's listener through the ACTION_BTN_* commands, so that
 * listener must be an ActionListener. Tab order runs through the sub-panel's fields first and then
 * the buttons. Customer data and input checks are handed straight to the sub-panel.
 */
package com.np.ImageUploader.core.view;

import com.np.ImageUploader.core.NpImageUploader;
import com.np.ImageUploader.core.model.order.ModelCustomer;
import com.renrolor.gui.SwingToolLib;
import com.renrolor.gui.SwingToolLibTabOrder;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PanelAddressInvoice extends JPanel {
	private static final long serialVersionUID = 1904988441510319076L;
	
	/**
	 * The caller's listener compares against these commands to tell which button was pressed; the
	 * dev-mode command arrives in an event built inside the dev button's own handler.
	 */
	public static final String ACTION_BTN_NEXT = "ACTION_BTN_ADDRI_NEXT";
	public static final String ACTION_BTN_BACK = "ACTION_BTN_ADDRI_BACK";
	public static final String ACTION_BTN_SAVE = "ACTION_BTN_ADDRI_SAVE";
	public static final String ACTION_BTN_DEV_GOTOCONFIRM = "ACTION_BTN_DEV_GOTOCONFIRM";
	private JButton btnNext;
	private JButton btnBack;
	private JButton btnSave;
	private PanelAddressSub panelAddress;
	private SwingToolLibTabOrder tabOrder;
	
	/**
	 * Create the panel.
	 */
	public PanelAddressInvoice(EventListener listener, boolean showPrevNextButtons) {
		setLayout(null);
		
		JLabel lblTitle = new JLabel("IHRE BENUTZERDATEN");
		lblTitle.setFont(new Font("Arial Black", Font.PLAIN, 16));
		lblTitle.setBounds(26, 22, 279, 23);
		add(lblTitle);
		
		// Buttons are placed relative to this height: Weiter and Zurück at 270 + 278 = 548,
		// Speichern at 270 + 90 = 360, and the dev button at 270 + 60 = 330.
		int panelAddressSubHeight = 270;
		panelAddress = new PanelAddressSub(listener);
		panelAddress.setBounds(26, 56, 365, panelAddressSubHeight);
        add(panelAddress);		
		
		// buttons
		if (showPrevNextButtons) {
			// Weiter-button
			btnNext = new JButton("Weiter");
			btnNext.setFont(new Font("Tahoma", Font.BOLD, 11));
			btnNext.setBounds(220, panelAddressSubHeight + 278, 106, 23);
			NpTheme.colorizeComponent(btnNext, "GREEN");
			add(btnNext);
			
			// Zurück-button
			btnBack = new JButton("Zurück");
			btnBack.setBounds(26, panelAddressSubHeight + 278, 86, 23);
			NpTheme.colorizeComponent(btnBack, "BLUE");
			add(btnBack);
		}
		else {
			// Speichern-button
			btnSave = new JButton("Speichern");
			btnSave.setFont(new Font("Tahoma", Font.BOLD, 11));
			btnSave.setBounds(220, panelAddressSubHeight + 90, 106, 23);
			NpTheme.colorizeComponent(btnSave, "BLUE");
			add(btnSave);
		}
		
		// Only the buttons created by the branch above are non-null, and addListeners relies on
		// that to skip the others.
		addListeners(listener);
		
		tabOrder = new SwingToolLibTabOrder();
		// Sub-panel fields are registered first, so the buttons added next follow the country box
		// in tab order.
		getPanelSubAddress().setTabOrder(tabOrder);
		if (showPrevNextButtons) {
			tabOrder.addComponent(btnBack);
			tabOrder.addComponent(btnNext);
		}
		else {
			tabOrder.addComponent(btnSave);
		}
		
		SwingToolLib.requestFocus(getPanelSubAddress().getTxtCompany());
		
		// Dev-Mode button
		if (NpImageUploader.isDevMode()) {
			JButton btnNewButton = new JButton("Dev: Goto confirm page");
			// Forwards a new event carrying ACTION_BTN_DEV_GOTOCONFIRM to the caller's listener;
			// its source is this anonymous listener, not the button.
			btnNewButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ACTION_BTN_DEV_GOTOCONFIRM);
					((ActionListener)listener).actionPerformed(event);
				}
			});
			btnNewButton.setBounds(26, panelAddressSubHeight + 60, 152, 23);
			add(btnNewButton);
		}
	}
	
	public PanelAddressSub getPanelSubAddress() {
		return panelAddress;
	}
	
	/**
	 * Wires nothing when listener is null; each existing button gets its command before the
	 * listener is attached.
	 */
	private void addListeners(EventListener listener) {
		if (listener == null) return;
		
		if (btnNext != null) {
			btnNext.setActionCommand(ACTION_BTN_NEXT);
			btnNext.addActionListener((ActionListener)listener);
		}
		
		if (btnBack != null) {
			btnBack.setActionCommand(ACTION_BTN_BACK);
			btnBack.addActionListener((ActionListener)listener);
		}
		
		if (btnSave != null) {
			btnSave.setActionCommand(ACTION_BTN_SAVE);
			btnSave.addActionListener((ActionListener)listener);
		}
	}
	
	/**
	 * Only the customer's address object is copied into the sub-panel fields.
	 */
	public void setCustomer(ModelCustomer customer) {
		panelAddress.setAddress(customer.getAddressCust());
	}
	
	public boolean checkInputs(ViewMain viewMain) {
		return getPanelSubAddress().checkInputs(viewMain);
	}
}
