/*
 * Builds the login screen as a fixed-position Swing panel with email and password fields plus
 * login, back, lost-password and register buttons. Each button forwards its click to one shared
 * listener with a panel-specific action command. Pressing Enter in either text field sends the
 * same login command as the login button. The listener's owner reads the fields through getEmail
 * and getPwd, and can call checkInputs, which shows an error dialog when a field is empty.
 */
package com.np.ImageUploader.core.view;

import com.np.ImageUploader.core.controller.ControllerDialog;
import com.renrolor.gui.SwingToolLib;
import com.renrolor.gui.SwingToolLibTabOrder;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.EventListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class PanelLogin extends JPanel {
	private static final long serialVersionUID = 108712960600874373L;

	// Action Listener Strings
	public static final String ACTION_BTN_LOGIN = "ACTION_BTN_LOG_LOGIN";

	public static final String ACTION_BTN_REGISTER = "ACTION_BTN_LOG_REGISTER";

	public static final String ACTION_BTN_PWDLOST = "ACTION_BTN_LOG_PWDLOST";
	
	public static final String ACTION_BTN_BACK = "ACTION_BTN_LOG_BACK";

	// Controls
	private JButton btnRegister;

	private JButton btnLogin;
	
	private JButton btnBack;

	private JTextField txtEmail;

	private JTextField txtPwd;

	private SwingToolLibTabOrder tabOrder;

	private JButton btnPwdLost;

	/**
	 * Create the panel.
	 */
	public PanelLogin(final EventListener listener) {
		// With no layout manager, the setBounds calls below alone fix each component's position
		// and size; a layout manager would override them.
		setLayout(null);

		JLabel lblLogin = new JLabel("LOGIN");
		lblLogin.setFont(new Font("Arial Black", Font.PLAIN, 16));
		lblLogin.setBounds(26, 22, 142, 23);
		add(lblLogin);

		txtEmail = new JTextField();
		txtEmail.setToolTipText("Email-Adresse eingeben");
		txtEmail.setBounds(122, 66, 184, 20);
		add(txtEmail);
		txtEmail.setColumns(10);

		JLabel lblEmail = new JLabel("Email-Adresse:");
		lblEmail.setFont(new Font("Arial", Font.PLAIN, 11));
		lblEmail.setBounds(26, 69, 86, 14);
		add(lblEmail);

		// A JPasswordField masks the typed characters; it is stored in a JTextField-typed member,
		// so the rest of the class uses only JTextField methods on it.
		txtPwd = new JPasswordField();
		txtPwd.setToolTipText("Passwort eingeben");
		txtPwd.setBounds(122, 94, 184, 20);
		txtPwd.setColumns(10);
		add(txtPwd);

		JLabel lblPwd = new JLabel("Passwort:");
		lblPwd.setFont(new Font("Arial", Font.PLAIN, 11));
		lblPwd.setBounds(26, 97, 76, 14);
		add(lblPwd);

		btnLogin = new JButton("Einloggen");
		
		btnLogin.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnLogin.setBounds(122, 125, 115, 23);
		NpTheme.colorizeComponent(btnLogin, "GREEN");
		add(btnLogin);

		JLabel lblRegistrierungAlsNeukunde = new JLabel("Registrierung als Neukunde");
		lblRegistrierungAlsNeukunde.setFont(new Font("Arial Black", Font.PLAIN, 16));
		lblRegistrierungAlsNeukunde.setBounds(26, 192, 287, 23);
		add(lblRegistrierungAlsNeukunde);

		JLabel lblNochKeinKunde = new JLabel("Noch kein Kunde? Dann können Sie sich hier anmelden.");
		lblNochKeinKunde.setFont(new Font("Arial", Font.PLAIN, 11));
		lblNochKeinKunde.setBounds(26, 215, 414, 14);
		add(lblNochKeinKunde);

		btnRegister = new JButton("Neues Konto eröffnen");
		btnRegister.setBounds(26, 235, 211, 23);
		NpTheme.colorizeComponent(btnRegister, "GREEN");
		add(btnRegister);
		
		btnBack = new JButton("Zurück");
		btnBack.setBounds(26, 125, 86, 23);
		NpTheme.colorizeComponent(btnBack, "BLUE");
		add(btnBack);
		
		btnPwdLost = new JButton("Passwort vergessen?");
		btnPwdLost.setBounds(26, 159, 211, 23);
		NpTheme.colorizeComponent(btnPwdLost, "BLUE");
		add(btnPwdLost);

		// Both wiring calls come after every component is created, because they dereference the
		// button and field members, which are null until the lines above run.
		setKeyEvents(listener);
		addListeners(listener);

		// Tab moves through email, password, back, login and then register.
		tabOrder = new SwingToolLibTabOrder();
		tabOrder.addComponent(txtEmail);
		tabOrder.addComponent(txtPwd);
		tabOrder.addComponent(btnBack);
		tabOrder.addComponent(btnLogin);
		tabOrder.addComponent(btnRegister);
		SwingToolLib.requestFocus(txtEmail);
	}

	/**
	 * Add the action listener to all the widgets which need to react on mouse
	 * interaction
	 * 
	 * @param listener
	 */
	private void addListeners(EventListener listener) {
		// A null listener leaves the buttons without commands or listeners; a listener that is not
		// an ActionListener fails the cast with a ClassCastException.
		if (listener != null) {
			btnLogin.setActionCommand(ACTION_BTN_LOGIN);
			btnLogin.addActionListener((ActionListener) listener);

			btnRegister.setActionCommand(ACTION_BTN_REGISTER);
			btnRegister.addActionListener((ActionListener) listener);

			btnPwdLost.setActionCommand(ACTION_BTN_PWDLOST);
			btnPwdLost.addActionListener((ActionListener) listener);

			btnBack.setActionCommand(ACTION_BTN_BACK);
			btnBack.addActionListener((ActionListener) listener);
		}
	}

	/**
	 * add keyboard event handler to components
	 * 
	 * @param listener
	 */
	public void setKeyEvents(final EventListener listener) {
		// Enter is turned into a synthetic event whose command is ACTION_BTN_LOGIN, so the
		// listener handles it exactly like a click on the login button; the event source is txtPwd
		// even when Enter was pressed in the email field.
		ActionListener lEnter = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((ActionListener) listener).actionPerformed(new ActionEvent(txtPwd, ActionEvent.ACTION_PERFORMED,
						ACTION_BTN_LOGIN));
			}
		};

		SwingToolLib.addKeyEvent(txtEmail, KeyEvent.VK_ENTER, lEnter, ACTION_BTN_LOGIN);
		SwingToolLib.addKeyEvent(txtPwd, KeyEvent.VK_ENTER, lEnter, ACTION_BTN_LOGIN);
	}

	public String getEmail() {
		return txtEmail.getText();
	}

	public String getPwd() {
		return txtPwd.getText();
	}

	public void setEmail(String email) {
		txtEmail.setText(email);
	}

	public void selectEmail() {
		txtEmail.selectAll();
	}

	/**
	 * Checks the email first and the password only if the email passed. For example, an empty
	 * email gives false at the first step, skips the password check, shows the dialog and returns
	 * false. Both fields filled returns true with no dialog. viewMain is only passed on to the
	 * dialog.
	 */
	public boolean checkInputs(ViewMain viewMain) {
		boolean result = true;

		if (result == true) {
			result = result && SwingToolLib.checkTextFieldNonEmpty(txtEmail, true);
		}

		if (result == true) {
			result = result && SwingToolLib.checkTextFieldNonEmpty(txtPwd, true);
		}

		if (result == false) {
			ViewDialog viewDialog = new ViewDialog(viewMain, "Bitte geben Sie Benutzername und Passwort an.",
					"/np/img/logo-1np.png", true, false, 400, 400, 450, 159);
			new ControllerDialog(viewDialog);
		}

		return result;
	}

	public void setFocusPwd() {
		SwingToolLib.requestFocus(txtPwd, true);
	}

}
