/*
 * Shows a modal dialog that asks the user to confirm quitting while the cart still holds products,
 * and offers to save the order first. The constructor builds the layout and attaches the button
 * handlers. It then positions the dialog relative to the main view and shows it. Because the
 * dialog is modal, setVisible blocks, so the constructor returns only once the dialog is hidden.
 * The buttons send their commands to the caller's listener: close-and-quit sends a command and
 * disposes, save sends a command and leaves the dialog open, cancel only disposes.
 */
package com.np.ImageUploader.core.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class DialogClosing extends JDialog {
	
	private static final long serialVersionUID = -9158362960935978164L;
	private final JPanel contentPanel = new JPanel();
	
	
	public static final String ACTION_BTN_AGREED = "ACTION_BTN_YES";
	public static final String ACTION_BTN_DECLINED = "ACTION_BTN_NO";
	

	private JButton btnCancel;
	private JButton btnOk; 
	private JPanel panelLeft;
	private JButton btnSaveOrder;
	
	
	

	public DialogClosing(final ActionListener listener, ViewMain viewMain) {
		// The window's close button does nothing, so the dialog can be closed only through its own
		// buttons.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		
		// This position is only a starting value; setComponentLocationRelativeFromViewMain moves
		// the dialog before it is shown.
		setBounds(100, 100, 550, 250);
		setResizable(false);
		setTitle("Anwendung beenden");
		setModal(true);
		
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		
		JPanel panelHeader = new JPanel();
		panelHeader.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPanel.add(panelHeader, BorderLayout.NORTH);
		panelHeader.setLayout(new BorderLayout(0,0));
		
		JPanel panelBody = new JPanel();
		panelBody.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPanel.add(panelBody, BorderLayout.CENTER);
		panelBody.setLayout(new BorderLayout(0, 0));
		
		final String fontHeader="<div style=\"font-weight: normal; \">"; 
		final String fontFooter="</div>"; 
		JLabel lblInfo = new JLabel(
				"<html>\r\n" + 
				fontHeader + "\r\n" +
				"<p>\r\n" + 
				"Ihr Warenkorb enth&auml;lt Produkte. Mit Beenden der Anwendung wird der Warenkorbinhalt gel&ouml;scht.<br>\r\n" + 
				"Sie k\u00f6nnen Ihren Warenkorb vorher jedoch auch abspeichern. Somit steht Ihre Bildauswahl auch weiterhin zur Verf\u00fcgung. "+ 
				"Bitte klicken Sie dazu auf \"Bestellung speichern\".<br>\r\n" + 
				"<br>\r\n" + 
				"M&ouml;chten Sie die Anwendung wirklich beenden?\r\n" +
				"</p>\r\n" +
				fontFooter + "\r\n" +
				"</html>"
				); 
		
		panelBody.add(lblInfo, BorderLayout.NORTH);
		lblInfo.setHorizontalAlignment(SwingConstants.LEFT);
		lblInfo.setMaximumSize(new Dimension(200, 100)); 
		lblInfo.setBounds(new Rectangle(0, 0, 200, 100));
		int width=this.getWidth();
		
		
		JPanel buttonPane = new JPanel();
		buttonPane.setBorder(new EmptyBorder(5, 20, 5, 20));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		buttonPane.setLayout(new BorderLayout());
		
		/* Panel für die Aktions-Button auf der rechten Seite */
		JPanel p = new JPanel();
		
		btnCancel = new JButton("Abbrechen");
		p.add(btnCancel);
		
		btnOk = new JButton("Schlie\u00dfen & Beenden");
		p.add(btnOk);
		
		// Enter triggers Cancel, so a stray keypress does not quit the application.
		getRootPane().setDefaultButton(btnCancel);
		
		buttonPane.add(p, BorderLayout.LINE_END);
		
		/* Panel für die Aktions-Button auf der linken Seite */
		panelLeft = new JPanel();
		buttonPane.add(panelLeft, BorderLayout.WEST);
		
		btnSaveOrder = new JButton("Bestellung speichern");
		panelLeft.add(btnSaveOrder);
		  
		//Listeners
		// --------------------------------------------------------------------
		addListeners(listener);
		
		
		// --------------------
		//Position Dialog & Anzeige
		viewMain.setComponentLocationRelativeFromViewMain(this);
		// Must stay last, because as a modal dialog this call blocks until dispose, and code
		// placed after it would run only after the dialog is gone.
		setVisible(true);
	}

	
	
	/** 
	 * add Listeners on Gui Components
	 * 
	 */
	private void addListeners(final ActionListener listener) {
		// With a null listener none of the buttons gets a handler, not even Cancel.
		if (listener!=null) {
			
			btnOk.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// The event's source is this anonymous listener, not the dialog, so receivers
					// must go by the command string.
					ActionEvent event=new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ACTION_CLOSE_REALLY");
					listener.actionPerformed(event);
					// The listener runs first, while the dialog is still showing; the dialog is
					// disposed only afterwards.
					dispose();
				}
			});

			btnCancel.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent arg0) {
					dispose();
				}
			});
			
			btnSaveOrder.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent arg0) {
					ActionEvent event=new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ACTION_ORDER_SAVE");
					// No dispose here, so after saving the user can still quit or cancel.
					listener.actionPerformed(event);
				}
			});
		}
	}
}
