/*
 * Builds a fixed-layout registration form for company, name, address, country, email and password,
 * and reports the user's choice to one listener. The getters read each field's current text when
 * called and keep no copy. Clicking the register button runs checkInputs, which shows a dialog for
 * the first rule that fails. Only when every rule passes is an ActionEvent with this panel as
 * source and ACTION_BTN_REGISTER as command sent to the listener given at construction. The back
 * button sends ACTION_BTN_BACK straight to that same listener without any validation.
 */
package com.np.ImageUploader.core.view;

import com.np.ImageUploader.core.controller.ControllerDialog;
import com.renrolor.gui.SwingToolLib;
import com.renrolor.gui.SwingToolLibTabOrder;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class PanelRegister extends JPanel {
	private static final long serialVersionUID = 507213066985992244L;
	
	/**
	 * Action commands the shared listener uses to tell this panel's register event from its back
	 * event.
	 */
	public static final String ACTION_BTN_REGISTER = "ACTION_BTN_REGISTER_REG";
	public static final String ACTION_BTN_BACK = "ACTION_BTN_BACK_REG";
	
	private JTextField txtLastname;
	private JTextField txtCompany;
	private JTextField txtFirstname;
	private JTextField txtStreet;
	private JTextField txtHouseno;
	private JTextField txtAddressExtension1;
	private JTextField txtPostcode;
	private JTextField txtCity;
	
	private JButton btnRegister;
	private JButton btnBack;
	
	
	private JTextField txtEmail;
	private JTextField txtEmailTwo;
	/**
	 * Declared as JTextField but assigned a JPasswordField in the constructor, so getPwd reads the
	 * password through getText.
	 */
	private JTextField txtPwd;
	private JTextField txtPwdTwo;
	private JComboBox<String> cboCountry;
	private JLabel lblPflichtfeld;
	private SwingToolLibTabOrder tabOrder;

	public String getEmail() {
		return txtEmail.getText();
	}

	public String getEmailTwo() {
		return txtEmailTwo.getText();
	}

	public String getLastname() {
		return txtLastname.getText();
	}

	public String getCompany() {
		return txtCompany.getText();
	}

	public String getFirstname() {
		return txtFirstname.getText();
	}

	public String getStreet() {
		return txtStreet.getText();
	}

	public String getHouseno() {
		return txtHouseno.getText();
	}

	public String getAddressExtension1() {
		return txtAddressExtension1.getText();
	}

	public String getPostcode() {
		return txtPostcode.getText();
	}

	public String getCity() {
		return txtCity.getText();
	}
	public String getPwd() {
		return txtPwd.getText();
	}
	public String getPwdTwo() {
		return txtPwdTwo.getText();
	}
	public String getCountry() {
		// The constructor always selects an entry, so this returns the chosen country name from
		// the string model.
		return cboCountry.getSelectedItem().toString();
	}


	
	

	/**
	 * @wbp.parser.constructor
	 */
	public PanelRegister(final ViewMain viewMain, EventListener listener) {
		
		// Kept in a local so the anonymous ActionListener below can pass the panel as the event
		// source; inside that class, this would refer to the listener.
		PanelRegister source = this;
		
		// With no layout manager, each component shows only where its own setBounds call places
		// it, at fixed pixel sizes.
		setLayout(null);
		
		JLabel lblTitle = new JLabel("KONTO ERÖFFNEN");
		lblTitle.setFont(new Font("Arial Black", Font.PLAIN, 16));
		lblTitle.setBounds(26, 22, 182, 23);
		add(lblTitle);
		
		
		// Row position of the input fields: each label sits 14 px above its field and rows advance
		// by 39 px, so the company field is at 71 with its label at 57, and the name row is at
		// 110.
		int y = 71;
		
		JLabel lblFirma = new JLabel("Firma");
		lblFirma.setBounds(26, y - 14, 86, 14);
		add(lblFirma);
		
		txtCompany = new JTextField();
		lblFirma.setLabelFor(txtCompany);
		txtCompany.setToolTipText("");
		txtCompany.setColumns(10);
		txtCompany.setBounds(26, y, 338, 20);
		add(txtCompany);
		
		y += 39;
		
		JLabel lblVorname = new JLabel("Vorname (*)");
		lblVorname.setBounds(26, y - 14, 86, 14);
		add(lblVorname);
		
		// The last-name field goes in the right column at x 200 even though it is created before
		// the first-name field, which goes at x 26; placement comes only from the bounds.
		txtLastname = new JTextField();
		txtLastname.setToolTipText("");
		txtLastname.setColumns(10);
		txtLastname.setBounds(200, y, 164, 20);
		add(txtLastname);
	
		
		JLabel lblName = new JLabel("Nachname (*)");
		lblName.setLabelFor(txtLastname);
		lblName.setBounds(200, y - 14, 86, 14);
		add(lblName);
		
		txtFirstname = new JTextField();
		lblVorname.setLabelFor(txtFirstname);
		txtFirstname.setToolTipText("");
		txtFirstname.setColumns(10);
		txtFirstname.setBounds(26, y, 164, 20);
		add(txtFirstname);
		
		y += 39;
		
		JLabel lblStrasse = new JLabel("Straße (*)");
		lblStrasse.setBounds(26, y - 14, 86, 14);
		add(lblStrasse);
		
		JLabel lblHausnr = new JLabel("Hausnr. (*)");
		lblHausnr.setBounds(288, y - 14, 76, 14);
		add(lblHausnr);
		
		txtStreet = new JTextField();
		txtStreet.setToolTipText("");
		txtStreet.setColumns(10);
		txtStreet.setBounds(26, y, 252, 20);
		add(txtStreet);
		
		txtHouseno = new JTextField();
		txtHouseno.setToolTipText("");
		txtHouseno.setColumns(10);
		txtHouseno.setBounds(288, y, 76, 20);
		add(txtHouseno);
		
		y += 39;
		
		JLabel lblAddrExt1 = new JLabel("Adresszusatz");
		lblAddrExt1.setBounds(26, y - 14, 86, 14);
		add(lblAddrExt1);
		
		txtAddressExtension1 = new JTextField();
		lblAddrExt1.setLabelFor(txtAddressExtension1);
		txtAddressExtension1.setToolTipText("");
		txtAddressExtension1.setColumns(10);
		txtAddressExtension1.setBounds(26, y, 252, 20);
		add(txtAddressExtension1);
		
		y += 39;
		
		JLabel lblPlz = new JLabel("PLZ (*)");
		lblPlz.setBounds(26, y - 14, 70, 14);
		add(lblPlz);
		
		JLabel lblOrt = new JLabel("Ort (*)");
		lblOrt.setBounds(112, y - 14, 76, 14);
		add(lblOrt);
		
		txtPostcode = new JTextField();
		txtPostcode.setToolTipText("");
		txtPostcode.setColumns(10);
		txtPostcode.setBounds(26, y, 76, 20);
		add(txtPostcode);		
		
		txtCity = new JTextField();
		txtCity.setToolTipText("");
		txtCity.setColumns(10);
		txtCity.setBounds(112, y, 252, 20);
		add(txtCity);		
		
		y += 39;
		
		cboCountry = new JComboBox<>();
		cboCountry.setModel(new DefaultComboBoxModel<>(new String[] {"Belgien", "Dänemark", "Deutschland", "Frankreich", "Liechtenstein", "Luxemburg", "Monaco", "Niederlande", "Österreich"}));
		// Index 2 of the list is "Deutschland", which becomes the default country.
		cboCountry.setSelectedIndex(2);
		cboCountry.setBounds(26, y, 164, 20);
		add(cboCountry);

		JLabel lblLand = new JLabel("Land");
		lblLand.setBounds(26,  y - 14, 86, 14);
		add(lblLand);	
		
		lblPflichtfeld = new JLabel("(*) Pflichtfeld");
		lblPflichtfeld.setBounds(216, y + 3, 148, 14);
		add(lblPflichtfeld);
				
		// A 49 px step rather than 39 leaves a wider gap between the address block and the email
		// block.
		y += 49;
		
		
		txtEmail = new JTextField();
		txtEmail.setToolTipText("Email-Adresse eingeben");
		txtEmail.setBounds(26, y, 164, 20);
		add(txtEmail);
		txtEmail.setColumns(10);
		
		JLabel lblEmail = new JLabel("Email-Adresse (*)");
		lblEmail.setBounds(26, y - 14, 125, 14);
		add(lblEmail);		
		
		
		JLabel lblEmailTwo = new JLabel("Email-Adresse (Wiederholung)");
		lblEmailTwo.setBounds(200, y - 14, 218, 14);
		add(lblEmailTwo);
		
		txtEmailTwo = new JTextField();
		txtEmailTwo.setToolTipText("Email-Adresse eingeben");
		txtEmailTwo.setColumns(10);
		txtEmailTwo.setBounds(200, y, 164, 20);
		add(txtEmailTwo);		
		
		
		// The html wrapper lets this text wrap inside its 194 px width, and the 89 px height lets
		// it run down beside the email and password rows.
		JLabel lblTxt1 = new JLabel("<html>An Ihre angegebene E-Mail Adresse werden alle wichtigen Bestell- & Lieferinformationen gesendet.</html>");
	    lblTxt1.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblTxt1.setVerticalAlignment(SwingConstants.TOP);
		lblTxt1.setBounds(392, y - 14, 194, 89);
		add(lblTxt1);			
		
		
		y += 39;
		
		
		txtPwd= new JPasswordField();
		txtPwd.setToolTipText("Passwort eingeben");
		txtPwd.setBounds(26, y, 164, 20);
		add(txtPwd);
		txtPwd.setColumns(10);
		
		JLabel lblPwd = new JLabel("Passwort (*)");
		lblPwd.setLabelFor(txtPwd);
		lblPwd.setBounds(26, y - 14, 97, 14);
		add(lblPwd);		
		
		
		JLabel lblPwdTwo = new JLabel("Passwort eingeben");
		lblPwdTwo.setBounds(200, y - 14, 125, 14);
		add(lblPwdTwo);
		
		txtPwdTwo = new JPasswordField();
		lblPwdTwo.setLabelFor(txtPwdTwo);
		txtPwdTwo.setToolTipText("Passwort eingeben");
		txtPwdTwo.setColumns(10);
		txtPwdTwo.setBounds(200, y, 164, 20);
		add(txtPwdTwo);		
		
		
		y += 39;
		
		
		btnBack = new JButton("Zurück");
		btnBack.setBounds(26, y, 86, 23);
		NpTheme.colorizeComponent(btnBack, "BLUE");
		add(btnBack);	
		

		btnRegister = new JButton("Registrieren");
		// Validation runs only on this button's path; the event reaches the listener only if
		// checkInputs returns true.
		btnRegister.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (checkInputs(viewMain)) {
					
					// The event id is ACTION_FIRST and the command is ACTION_BTN_REGISTER, so the
					// listener can tell this event apart from the back button's.
					ActionEvent registerEvent = new ActionEvent(source, ActionEvent.ACTION_FIRST, ACTION_BTN_REGISTER);
					((ActionListener)listener).actionPerformed(registerEvent);
				}
			}
		});
		btnRegister.setFont(new Font("Tahoma", Font.BOLD, 11));

		btnRegister.setBounds(124, y, 106, 23);
		NpTheme.colorizeComponent(btnRegister, "GREEN");
		add(btnRegister);

		
		// Wires only the back button, because the register button already has its own validating
		// listener.
		addListeners(listener);
		
		
		// Focus
		tabOrder = new SwingToolLibTabOrder();
		// Tab order follows the screen's reading order, so focus moves from first name to last
		// name even though those fields were created in the other order.
		tabOrder.addComponent(txtCompany);
		tabOrder.addComponent(txtFirstname);
		tabOrder.addComponent(txtLastname);
		tabOrder.addComponent(txtStreet);
		tabOrder.addComponent(txtHouseno);
		tabOrder.addComponent(txtAddressExtension1);
		tabOrder.addComponent(txtPostcode);
		tabOrder.addComponent(txtCity);
		tabOrder.addComponent(cboCountry);
		tabOrder.addComponent(txtEmail);	
		tabOrder.addComponent(txtEmailTwo);
		tabOrder.addComponent(txtPwd);	
		tabOrder.addComponent(txtPwdTwo);	
		tabOrder.addComponent(btnBack);
		tabOrder.addComponent(btnRegister);
		SwingToolLib.requestFocus(txtCompany);		
	}

	
	private void addListeners(EventListener listener) {
		// With a null listener, the back button gets neither its action command nor a listener.
		if (listener != null) {
			btnBack.setActionCommand(ACTION_BTN_BACK);
			btnBack.addActionListener((ActionListener) listener);
		}

	}



	
	/**
	 * Validates email and password inputs and shows a dialog with the first problem found.
	 */
	private boolean checkInputs(ViewMain viewMain) {
		// Each check also tests result, so only the first failing rule sets msg and the focus. For
		// example, an empty email gives the first message with focus on the email field, and the
		// password checks are never evaluated.
		boolean result = true;
		String msg = "";
		
		if (result && "".equals(getEmail())) {
			result = false;
			msg = "Bitte geben Sie eine Emailadresse an.";
			txtEmail.requestFocus();
		}
		
		if (result && !getEmail().equals(getEmailTwo())) {
			result = false;
			msg = "Die Emailadresse stimmt nicht mit der Wiederholung überein. Bitte korrigieren Sie Ihre Email-Adresse.";
			txtEmail.requestFocus();
		}
		
		// Rejects any password shorter than 8 characters: a 7-character entry fails and an
		// 8-character entry passes.
		if (result && ("".equals(getPwd()) || getPwd().length() < 8)) {
			result = false;
			msg = "Bitte geben Sie ein Passwort mit mind. 8 Zeichen an.";
			txtPwd.requestFocus();
		}		
		
		// Reached only after both email checks and the length check have passed; on a mismatch,
		// focus returns to the first password field.
		if (result && !getPwd().equals(getPwdTwo())) {
			result = false;
			msg = "Das Passwort stimmt nicht mit der Wiederholung überein. Bitte korrigieren Sie Ihr Passwort.";
			txtPwd.requestFocus();
		}
		
		// msg is non-empty only when some check failed, so the dialog appears only on failure and
		// shows just that one message.
		if (!"".equals(msg)) {
			ViewDialog viewDialog = new ViewDialog(viewMain, msg, "/np/img/logo-1np.png", true, false, 400, 400, 450,159);
			new ControllerDialog(viewDialog);
		}
		
		
		// False stops the register event from being sent to the listener.
		return result;
	}
}
