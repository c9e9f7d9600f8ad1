/*
 * Shows a modal dialog listing saved orders in a scrolling panel under fixed header text and a
 * delete-all button. setOrders rebuilds the rows from ModelOrderLoad entries, handing each one the
 * constructor's listener, which must implement ActionListener for the button and MouseListener for
 * row clicks.
 */
package com.np.ImageUploader.order.view;

import com.np.ImageUploader.order.model.ModelOrderLoad;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class ViewOrderLoad extends JDialog {
	private static final long serialVersionUID		= 5990354930634681448L;
	private JPanel contentPane;
	private JPanel panel;
	private EventListener listener;
	private JLabel lblInfoTxt;
	private JScrollPane scrollPane;
	private JButton btnDeleteAll;
	
	public static final String ACTION_DELETE_ALL			= "ACTION_DELETE_ALL";
	
	public ViewOrderLoad(EventListener listener) {
		this.listener = listener;
		
		setTitle("Bestellung laden");
		setModal(true);
		// Application modality blocks input to the application's other windows while the dialog is
		// visible.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setBounds(300, 200, 620, 448);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);
		
		scrollPane = new JScrollPane();
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setBorder(new LineBorder(Color.GRAY));
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		contentPane.add(scrollPane);
		
		panel = new JPanel();
		// Absolute positioning means the panel's preferred size is set by hand in setOrders to
		// give the scroll pane its extent.
		panel.setLayout(null);
		scrollPane.setViewportView(panel);
		
		JLabel lblTitle = new JLabel("Gespeicherte Bestellungen");
		lblTitle.setBounds(10, 11, 291, 20);
		panel.add(lblTitle);
		lblTitle.setFont(new Font("Tahoma", Font.BOLD, 16));
		
		lblInfoTxt = new JLabel("<html><b>Zum Öffnen einer Bestellung klicken Sie bitte links auf den Namen der Bestellung. Zum Löschen einer Bestellung, klicken Sie bitte rechts auf das rote <font color='red'>X</font>.</b></html>");
		lblInfoTxt.setFont(new Font("Tahoma", Font.PLAIN, 12));
		lblInfoTxt.setBounds(10, 42, 555, 54);
		panel.add(lblInfoTxt);
		
		btnDeleteAll = new JButton("Alle Bestellungen löschen");
		btnDeleteAll.setBounds(327, 93, 198, 23);
		panel.add(btnDeleteAll);
		
		addListeners(listener);
	}
	public void closeView() {
		setVisible(false);
		dispose();
	}

	public void setOrders(Vector<ModelOrderLoad> orders) {
		// - clear view
		for (Component comp : panel.getComponents()) {
			if (comp instanceof PanelOrderListItem) {
				panel.remove(comp);
			}
		}
		
		// - add title
		int y=120;
		PanelOrderListItem item = new PanelOrderListItem("Name", null, "Bestell-Nr", false, true, listener);
		item.setBounds(10, y, 550, 25);
		panel.add(item);
		y += item.getHeight();
		
		// - add new orders
		for (ModelOrderLoad order : orders) {
			boolean showDelete = true;
			item = new PanelOrderListItem(order.getOrderName(), order.getDateCreated(), order.getOrderNo(), showDelete, false, listener);
			item.setBounds(10, y, 550, 25);
			panel.add(item);
			y += item.getHeight();
		}
		
		// Height is 120 plus 25 per row including the header, e.g. three orders give 120+100=220.
		panel.setPreferredSize(new Dimension(15,y));
	}
	
	public void addListeners(EventListener listener) {
		// The cast throws ClassCastException unless the listener is an ActionListener.
		btnDeleteAll.addActionListener((ActionListener)listener);
		btnDeleteAll.setActionCommand(ACTION_DELETE_ALL);
	}
}
