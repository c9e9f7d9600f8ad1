/*
 * Builds the password-reset screen: one email field and buttons to request a new password or go
 * back. Both buttons report to a single listener through PWD-infixed action commands. The
 * listener's owner reads the address with getEmail and can call checkInputs, which pops up an
 * error dialog when the field is empty.
 */
package com.np.ImageUploader.core.view;

import com.np.ImageUploader.core.controller.ControllerDialog;
import com.renrolor.gui.SwingToolLib;
import com.renrolor.gui.SwingToolLibTabOrder;

import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.EventListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PanelLoginSendNewPwd extends JPanel {
	private static final long serialVersionUID = 108712960600874373L;

	// Action Listener Strings
	public static final String ACTION_BTN_SENDPWD = "ACTION_BTN_PWD_SENDPWD";

	public static final String ACTION_BTN_BACK = "ACTION_BTN_PWD_BACK";

	// Controls
	private JButton btnSendPwd;

	private JButton btnBack;

	private JTextField txtEmail;

	private SwingToolLibTabOrder tabOrder;

	/**
	 * Create the panel.
	 */
	public PanelLoginSendNewPwd(EventListener listenerController) {
		// Absolute positioning: each setBounds call below alone fixes a component's location and
		// size.
		setLayout(null);

		JLabel lblLogin = new JLabel("NEUES PASSWORT");
		lblLogin.setFont(new Font("Arial Black", Font.PLAIN, 16));
		lblLogin.setBounds(26, 22, 243, 23);
		add(lblLogin);

		txtEmail = new JTextField();
		txtEmail.setToolTipText("Email-Adresse eingeben");
		txtEmail.setBounds(142, 66, 184, 20);
		add(txtEmail);
		txtEmail.setColumns(10);

		JLabel lblEmail = new JLabel("Email-Adresse:");
		lblEmail.setBounds(26, 69, 106, 14);
		add(lblEmail);

		btnSendPwd = new JButton("Neues Passwort zusenden");
		btnSendPwd.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnSendPwd.setBounds(122, 125, 232, 23);
		add(btnSendPwd);

		btnBack = new JButton("Zurück");
		btnBack.setBounds(26, 125, 86, 23);
		add(btnBack);

		// Called only after the buttons exist, because addListeners dereferences them.
		addListeners(listenerController);

		// Tab moves from the email field to back, then to send.
		tabOrder = new SwingToolLibTabOrder();
		tabOrder.addComponent(txtEmail);

		tabOrder.addComponent(btnBack);
		tabOrder.addComponent(btnSendPwd);
		SwingToolLib.requestFocus(txtEmail);
	}

	/**
	 * Add the action listener to all the widgets which need to react on mouse
	 * interaction
	 * 
	 * @param listener
	 */
	private void addListeners(EventListener listener) {
		// A null listener leaves both buttons unwired; a listener that is not an ActionListener
		// fails the cast.
		if (listener != null) {
			btnSendPwd.setActionCommand(ACTION_BTN_SENDPWD);
			btnSendPwd.addActionListener((ActionListener) listener);

			btnBack.setActionCommand(ACTION_BTN_BACK);
			btnBack.addActionListener((ActionListener) listener);
		}
	}

	public String getEmail() {
		return txtEmail.getText();
	}

	public void setEmail(String email) {
		txtEmail.setText(email);
	}

	/**
	 * Only the email is checked. An empty field sets result to false, shows the dialog built with
	 * viewMain and returns false. A filled field returns true with no dialog.
	 */
	public boolean checkInputs(ViewMain viewMain) {
		boolean result = true;

		if (result == true) {
			result = result && SwingToolLib.checkTextFieldNonEmpty(txtEmail, true);
		}

		if (result == false) {
			ViewDialog viewDialog = new ViewDialog(viewMain, "Bitte geben Sie eine Email-Adresse an.",
					"/np/img/logo-1np.png", true, false, 400, 400, 450, 159);
			new ControllerDialog(viewDialog);
		}

		return result;
	}

}
