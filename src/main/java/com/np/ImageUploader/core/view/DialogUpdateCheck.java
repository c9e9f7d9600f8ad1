/*
 * Shows an application-modal status window with one centered message while a price-list update
 * runs. Other code can replace the text with setMsg and dismiss the window with close.
 */
package com.np.ImageUploader.core.view;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class DialogUpdateCheck extends JDialog {

	private static final long serialVersionUID = -904784081589530732L;
	private final JPanel contentPanel = new JPanel();
	private JLabel lblMsg;

	/**
	 * Create the dialog.
	 */
	public DialogUpdateCheck(ViewMain viewMain) {
		// Blocks input to every other window of the application while this one is visible.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setTitle("Update-Prüfung");
		setBounds(100, 100, 450, 241);
		viewMain.setComponentLocationRelativeFromViewMain(this);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, the label is placed purely by its absolute bounds.
		contentPanel.setLayout(null);
		
		lblMsg = new JLabel("Update der Preislisten wird durchgeführt... bitte warten Sie.");
		lblMsg.setBounds(29, 84, 351, 17);
		lblMsg.setHorizontalAlignment(SwingConstants.CENTER);
		lblMsg.setFont(new Font("Tahoma", Font.PLAIN, 14));
		contentPanel.add(lblMsg);
		
		// The close control is disabled, so the window stays open until code calls close().
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

	}
	
	//---------------------------------------------------------------------------------------------------
	public void setMsg(String msg) {
		lblMsg.setText(msg);
	}
	
	//---------------------------------------------------------------------------------------------------
	public void close() {
		// Queues dispose on the event dispatch thread, so close can be called from a worker
		// thread; it returns before the window is actually gone.
		javax.swing.SwingUtilities.invokeLater(this::dispose);
	}
}
