/*
 * Lays out the address input fields (company, first and last name, street, house number, address
 * extension, postcode, city, country) at fixed pixel positions and exposes a getter and setter for
 * each. Containing panels embed it, register its fields in their tab order through setTabOrder,
 * fill it from a ModelAddress and call checkInputs before moving on. When a listener is given, a
 * country selection sends ACTION_ADDR_SELECT_COUNTRY to it, and leaving the house-number field
 * strips a duplicated number off the street. Through addChgListener a caller can hear about edits
 * to any field.
 */
package com.np.ImageUploader.core.view;

import com.np.ImageUploader.core.controller.ControllerDialog;
import com.np.ImageUploader.core.model.order.ModelAddress;
import com.renrolor.gui.SwingToolLib;
import com.renrolor.gui.SwingToolLibTabOrder;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.EventListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/*
 * This panel consists only of the address input fields, no buttons.
 */
public class PanelAddressSub extends JPanel {
	private static final long serialVersionUID = -4131038770350793421L;
	
	public static final String ACTION_BTN_REGISTER = "ACTION_BTN_REGISTER_REG";
	public static final String ACTION_BTN_BACK = "ACTION_BTN_BACK_REG";
	public static final String ACTION_ADDR_SELECT_COUNTRY = "ACTION_ADDR_SELECT_COUNTRY";
	private JTextField txtLastname;
	private JTextField txtCompany;
	private JTextField txtFirstname;
	private JTextField txtStreet;
	private JTextField txtHouseno;
	private JTextField txtAddressExtension1;
	private JTextField txtPostcode;
	private JTextField txtCity;
	private JComboBox<String> cboCountry;
	private JLabel lblPflichtfeld;
	
	public String getLastname() {
		return txtLastname.getText();
	}

	public String getCompany() {
		return txtCompany.getText();
	}
	
	public JTextField getTxtCompany() {
		return txtCompany;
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

	public String getCountry() {
		// Calls toString on the selected item, so it relies on a country being selected, which the
		// constructor sets up by selecting index 2.
		return cboCountry.getSelectedItem().toString();
	}

	/**
	 * Create the panel.
	 */
	public PanelAddressSub(EventListener listener) {
		setLayout(null);
		
		//------ input fields
		
		int x = 0;
		int y = 0;
		// Row layout: row curI puts its label at y + dy * curI and its field yOff lower, and curI
		// starts at -1 so the first increment gives row 0. For example, the postcode row (curI 4)
		// puts its label at 164 and its field at 178.
		int dy = 41;
		int yOff = 14;
		int hText = 20;
		int curI = -1;
		
		// Company
		curI++;
		JLabel lblFirma = new JLabel("Firma");
		lblFirma.setBounds(x + 0, y + (dy * curI), 86, 14);
		add(lblFirma);
		
		txtCompany = new JTextField();
		lblFirma.setLabelFor(txtCompany);
		txtCompany.setToolTipText("");
		txtCompany.setColumns(10);
		txtCompany.setBounds(x + 0, y + (dy * curI) + yOff, 339, hText);
		add(txtCompany);

		// Name
		curI++;
		JLabel lblVorname = new JLabel("Vorname (*)");
		lblVorname.setBounds(x + 0, y + (dy * curI), 86, 14);
		add(lblVorname);
		
		txtFirstname = new JTextField();
		lblVorname.setLabelFor(txtFirstname);
		txtFirstname.setToolTipText("");
		txtFirstname.setColumns(10);
		txtFirstname.setBounds(x + 0, y + (dy * curI) + yOff, 165, hText);
		add(txtFirstname);
		
		JLabel lblName = new JLabel("Nachname (*)");
		lblName.setBounds(x + 175, y + (dy * curI), 86, 14);
		add(lblName);
		
		txtLastname = new JTextField();
		lblName.setLabelFor(txtLastname);
		txtLastname.setToolTipText("");
		txtLastname.setColumns(10);
		txtLastname.setBounds(x + 175, y + (dy * curI) + yOff, 164, hText);
		add(txtLastname);
		
		// Straße
		curI++;
		JLabel lblStrasse = new JLabel("Straße (*)");
		lblStrasse.setBounds(x + 0, y + (dy * curI), 86, 14);
		add(lblStrasse);
		
		txtStreet = new JTextField();
		txtStreet.setToolTipText("");
		txtStreet.setColumns(10);
		txtStreet.setBounds(x + 0, y + (dy * curI) + yOff, 243, hText);
		add(txtStreet);
		
		JLabel lblHausnr = new JLabel("Hausnr. (*)");
		lblHausnr.setBounds(x + 253, y + (dy * curI), 86, 14);
		add(lblHausnr);
		
		txtHouseno = new JTextField();
		txtHouseno.setToolTipText("");
		txtHouseno.setColumns(10);
		txtHouseno.setBounds(x + 253, y + (dy * curI) + yOff, 86, hText);
		add(txtHouseno);
		
		// Address extension 1
		curI++;
		JLabel lblAddressExtension1 = new JLabel("Adresszusatz");
		lblAddressExtension1.setBounds(x + 0, y + (dy * curI), 86, 14);
		add(lblAddressExtension1);
		
		txtAddressExtension1 = new JTextField();
		txtAddressExtension1.setToolTipText("");
		txtAddressExtension1.setColumns(10);
		txtAddressExtension1.setBounds(x + 0, y + (dy * curI) + yOff, 243, hText);
		add(txtAddressExtension1);
		
		// Postcode / city
		curI++;
		JLabel lblPlz = new JLabel("PLZ (*)");
		lblPlz.setBounds(x + 0, y + (dy * curI), 70, 14);
		add(lblPlz);
		
		txtPostcode = new JTextField();
		txtPostcode.setToolTipText("");
		txtPostcode.setColumns(10);
		txtPostcode.setBounds(x + 0, y + (dy * curI) + yOff, 76, hText);
		add(txtPostcode);
		
		JLabel lblOrt = new JLabel("Ort (*)");
		lblOrt.setBounds(x + 86, y + (dy * curI), 76, 14);
		add(lblOrt);
		
		txtCity = new JTextField();
		txtCity.setToolTipText("");
		txtCity.setColumns(10);
		txtCity.setBounds(x + 86, y + (dy * curI) + yOff, 253, hText);
		add(txtCity);
		
		// Country
		curI++;
		JLabel lblLand = new JLabel("Land");
		lblLand.setBounds(x + 0, y + (dy * curI), 86, 14);
		add(lblLand);
		
		cboCountry = new JComboBox<String>();
		cboCountry.setModel(new DefaultComboBoxModel<String>(new String[] {"Belgien", "Dänemark", "Deutschland", "Frankreich", "Liechtenstein", "Luxemburg", "Monaco", "Niederlande", "Österreich"}));
		// Index 2 preselects Deutschland, the value isGermany compares against, so reordering this
		// list changes the default.
		cboCountry.setSelectedIndex(2);
		cboCountry.setBounds(x + 0, y + (dy * curI) + yOff, 164, hText);
		add(cboCountry);
		
		lblPflichtfeld = new JLabel("(*) Pflichtfeld");
		lblPflichtfeld.setBounds(190, y + (dy * curI) + yOff + 2, 149, 14);
		add(lblPflichtfeld);
	
		addListeners(listener);
		
	} 
	
	private void addListeners(EventListener listener) {
		if (listener != null) {
			cboCountry.addActionListener((ActionListener)listener);
			cboCountry.setActionCommand(ACTION_ADDR_SELECT_COUNTRY);
			
			// Street cleanup runs only when the house-number field loses focus, and only if a
			// listener was passed in.
			FocusListener fl = new FocusAdapter() {
				public void focusLost(FocusEvent e) {
		    		checkStreetHouseNo();
			    }
			};		
			
			txtHouseno.addFocusListener(fl);		
		}
	}
	
	/**
	 * Removes the house number from the end of the street when the user typed it into both fields.
	 * With street "Hauptstr. 12" and house number "12", the prefix "Hauptstr. " does not end in a
	 * digit, so the street becomes "Hauptstr.". With "Weg 112", the prefix "Weg 1" ends in a
	 * digit, so the street is left alone.
	 */
	public void checkStreetHouseNo() {
		if ((txtHouseno == null) || (txtStreet == null)) return;
		
		String street = txtStreet.getText().trim();
		String houseno = txtHouseno.getText().trim();
		
		// An empty house number would match the end of every street, so the method stops here.
		if (houseno.isEmpty()) return;
		
		// Check if street text ends with housenr text, not as the end of a longer number
		if (street.endsWith(houseno) && !street.substring(0, street.length()-houseno.length()).matches(".*\\d")) {
			// Remove house nr from text in street
			street = street.substring(0, street.length()-houseno.length());
			street = street.trim();

			txtStreet.setText(street);
		}
	}
	
	/**
	 * Enables or disables each direct child component, so the fields and labels follow the state
	 * given to the panel.
	 */
	public void setEnabled(boolean enabled) {
		for (Component comp : this.getComponents()) {
			comp.setEnabled(enabled);
		}
	}
	
	/**
	 * The country is set by matching its string against the combo's items through SwingToolLib.
	 */
	public void setAddress(ModelAddress address) {
		setCompany(address.getCompany());
		setLastname(address.getLastname());
		setFirstname(address.getFirstname());
		setStreet(address.getStreet());
		setHouseno(address.getHouseno());
		setAddressExtension1(address.getAddressExtension1());
		setCity(address.getCity());
		setPostcode(address.getPostcode());
		setCboCountry(address.getCountry());
	}	
	
	public JComboBox<String> getCboCountry() {
		return cboCountry;
	}
	
	public void setCboCountry(String country) {
		SwingToolLib.setCboItemString(cboCountry, country);
	}
	
	public void setLastname(String lastname) {
		txtLastname.setText(lastname);
	}

	public void setCompany(String company) {
		txtCompany.setText(company);
	}
	
	public void setFirstname(String firstname) {
		txtFirstname.setText(firstname);
	}

	public void setStreet(String street) {
		txtStreet.setText(street);
	}

	public void setHouseno(String houseno) {
		txtHouseno.setText(houseno);
	}

	public void setAddressExtension1(String addressExtension1) {
		txtAddressExtension1.setText(addressExtension1);
	}

	public void setPostcode(String postcode) {
		txtPostcode.setText(postcode);
	}

	public void setCity(String city) {
		txtCity.setText(city);
	}

	/**
	 * Required fields are checked in tab order, and once one is empty the remaining non-empty
	 * checks are skipped because result is already false. The numeric postcode check runs
	 * regardless, so one call can open both the missing-fields dialog and the postcode dialog.
	 * Returns true only if both groups pass.
	 */
	public boolean checkInputs(ViewMain viewMain) {
		boolean result = true;
		boolean resultnum = true;
		
		if (result) {
			result = result && SwingToolLib.checkTextFieldNonEmpty(txtFirstname, true);
		}
		
		if (result) {
			result = result && SwingToolLib.checkTextFieldNonEmpty(txtLastname, true);
		}
		
		if (result) {
			result = result && SwingToolLib.checkTextFieldNonEmpty(txtStreet, true);
		}
		
		if (result) {
			result = result && SwingToolLib.checkTextFieldNonEmpty(txtHouseno, true);
		}
		
		if (result) {
			result = result && SwingToolLib.checkTextFieldNonEmpty(txtPostcode, true);
		}
		
		// resultnum is always true at this point, so the postcode number check runs even when
		// required fields are missing.
		if (resultnum) {
			resultnum = resultnum && SwingToolLib.checkTextFieldNumber(txtPostcode, true);
		}
		
		if (result) {
			result = result && SwingToolLib.checkTextFieldNonEmpty(txtCity, true);
		}
		
		if (result) {
			result = result && SwingToolLib.checkTextFieldNonEmpty(cboCountry, true);
		}
		
		if (!result) {
			// Show message dialog box
			final ViewDialog viewDialog = new ViewDialog(viewMain,
					"Unvollständige Adressangaben, bitte überprüfen Sie die * Pflichtfelder.",
					"/np/img/logo-1np.png", true, false, 400, 400, 450, 159);
			new ControllerDialog(viewDialog);
		}
		
		if (!resultnum) {
			// Show message dialog box
			final ViewDialog viewDialog = new ViewDialog(viewMain,
					"Als Postleitzahl sind nur Zahlen erlaubt. Bitte ändern Sie Ihre Eingabe.",
					"/np/img/logo-1np.png", true, false, 400, 400, 450, 159);
			new ControllerDialog(viewDialog);
		}
		
		return (result && resultnum);
	}
	
	/**
	 * Appends the fields top to bottom and left to right; callers add their own buttons afterwards
	 * so those come after the country box.
	 */
	public void setTabOrder(SwingToolLibTabOrder tabOrder) {
		tabOrder.addComponent(txtCompany);

		tabOrder.addComponent(txtFirstname);
		tabOrder.addComponent(txtLastname);

		tabOrder.addComponent(txtStreet);
		tabOrder.addComponent(txtHouseno);

		tabOrder.addComponent(txtAddressExtension1);

		tabOrder.addComponent(txtPostcode);		
		tabOrder.addComponent(txtCity);

		tabOrder.addComponent(cboCountry);
	}
	
	/**
	 * Every key press in a direct JTextField child and every item event from the country box calls
	 * l with an empty-command event. A country change fires item events for both the deselection
	 * and the selection, so l can be called twice per change.
	 */
	public void addChgListener(final ActionListener l) {
		for (Component comp : this.getComponents()) {
			if (comp instanceof JTextField) {
				comp.addKeyListener(new KeyAdapter() {
					@Override public void keyPressed(KeyEvent e) {
						ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "");
						l.actionPerformed(event);
					}
				});
			}
		}
		
		cboCountry.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "");
				l.actionPerformed(event);
			}
		});
	}
	
	/**
	 * Clears every text field but keeps the country selection.
	 */
	public void reset() {
		setCompany("");
		setFirstname("");
		setLastname("");
		setStreet("");
		setHouseno("");
		setAddressExtension1("");
		setCity("");
		setPostcode("");
	}
	
	/**
	 * Lower-cases the selected item so the comparison ignores case.
	 */
	public boolean isGermany() {
		String country = getCountry().toLowerCase();
		return "deutschland".equals(country);
	}
}
