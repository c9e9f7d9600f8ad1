/*
 * Shows the shopping cart screen: a title, an embedded cart sub-panel and four buttons on a
 * fixed-coordinate layout. Button clicks go to one shared listener, which tells them apart by
 * action command. Cart loading and every selection or row query are passed straight to the
 * sub-panel, so this panel holds no cart data of its own.
 */
package com.np.ImageUploader.core.view;

import com.np.ImageUploader.core.model.order.ModelCustomer;
import com.np.ImageUploader.core.model.order.ModelOrderCollection;
import com.renrolor.db.JdbcConnect;
import com.renrolor.gui.SwingToolLib;
import com.renrolor.gui.SwingToolLibTabOrder;

import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.EventListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableCellRenderer;

public class PanelShopcart extends JPanel {
	private static final long serialVersionUID = -5928334762145392602L;

	/**
	 * The shared listener compares an event's action command with these strings to find out which
	 * button was pressed.
	 */
	public static final String ACTION_SHOW_SELECTPIC = "ACTION_SHOW_SELECTPIC";
	public static final String ACTION_BTN_BACK = "ACTION_BTN_CART_BACK";
	public static final String ACTION_BTN_NEXT = "ACTION_BTN_CART_NEXT";
	public static final String ACTION_BTN_STARTSCREEN = "ACTION_BTN_STARTSCREEN";
	
	
	private JButton btnBack;
	private JButton btnNext;
	private PanelShopcartSub panelCartSub;
	private SwingToolLibTabOrder tabOrder;
	private JButton btnStartScreen;
	private JButton btnOrderSave;


	public PanelShopcart(EventListener listener) {
		// With no layout manager, each child appears only where its setBounds call puts it, and
		// nothing moves when the panel is resized.
		setLayout(null);


		JLabel lblWarenkorb = new JLabel("WARENKORB");
		lblWarenkorb.setFont(new Font("Arial Black", Font.PLAIN, 16));
		lblWarenkorb.setBounds(26, 22, 142, 23);
		add(lblWarenkorb);
		
		
		DefaultTableCellRenderer rendererCenter = new DefaultTableCellRenderer();
		rendererCenter.setHorizontalAlignment(JLabel.CENTER);

		
		DefaultTableCellRenderer rendererRight = new DefaultTableCellRenderer();
		rendererRight.setHorizontalAlignment(JLabel.RIGHT);
		
		
		btnBack = new JButton("Zurück");
		btnBack.setBounds(26, 334, 86, 23);
		NpTheme.colorizeComponent(btnBack, "BLUE");
		add(btnBack);

		
		btnNext = new JButton("Bestellung weiter");
		btnNext.setBounds(514, 334, 174, 23);
		NpTheme.colorizeComponent(btnNext, "GREEN");		
		add(btnNext);
		
		
		btnStartScreen = new JButton("weitere Foto-Produkte bestellen");
		btnStartScreen.setBounds(26, 363, 240, 23);
		NpTheme.colorizeComponent(btnStartScreen, "BLUE");		
		add(btnStartScreen);		
		
		
		// The cart table lives in this sub-panel; showCart and all getters below read from or
		// write to it.
		panelCartSub = new PanelShopcartSub(listener, false, false);
		panelCartSub.setBounds(26, 56, 676, 262);
		add(panelCartSub);
		
		btnOrderSave = new JButton("Bestellung speichern");
		btnOrderSave.setBounds(235, 334, 170, 23);
		NpTheme.colorizeComponent(btnOrderSave, "BLUE");		
		add(btnOrderSave);		
		
		
		// Focus
		tabOrder = new SwingToolLibTabOrder();
		// Tabbing cycles back, start screen, next in this order, and initial focus goes to the
		// next button.
		tabOrder.addComponent(btnBack);
		tabOrder.addComponent(btnStartScreen);
		tabOrder.addComponent(btnNext);
		SwingToolLib.requestFocus(btnNext);


		// Runs last because addListeners dereferences the button fields, which must already be
		// created.
		addListeners(listener);
	}
	
	/**
	 * Passes connection, order collection and customer through unchanged.
	 */
	public void showCart(JdbcConnect conn, ModelOrderCollection orderCollection, ModelCustomer cust) {
		panelCartSub.showCart(conn, orderCollection, cust);
	}
	
	
	private void addListeners(EventListener listener) {
		// A null listener leaves every button without a command or handler; a non-null one must
		// implement ActionListener, or the casts below throw ClassCastException.
		if (listener != null) {
			btnBack.setActionCommand(ACTION_BTN_BACK);
			btnBack.addActionListener((ActionListener) listener);

			btnNext.setActionCommand(ACTION_BTN_NEXT);
			btnNext.addActionListener((ActionListener) listener);

			btnStartScreen.setActionCommand(ACTION_BTN_STARTSCREEN);
			btnStartScreen.addActionListener((ActionListener) listener);
			
			// This command is not among the public constants, so the listener has to match this
			// literal text.
			btnOrderSave.setActionCommand("ACTION_ORDER_SAVE");
			btnOrderSave.addActionListener((ActionListener) listener);
		}

	}	
	

	/**
	 * Each selection getter returns whatever the sub-panel reports for its current selection.
	 */
	public int getSelectedProductGroupId() {
		return panelCartSub.getSelectedProductGroupId();
	}	
	
	public int getSelectedProductId() {
		return panelCartSub.getSelectedProductId();
	}
	
	public int getSelectedParentGroupId() {
		return panelCartSub.getSelectedParentGroupId();
	}	
	
	public String getSelectedLineItemText() {
		return panelCartSub.getSelectedLineItemText();
	}
	
	
	public int getRowCount() {
		return panelCartSub.getRowCount();
	}

	
}
