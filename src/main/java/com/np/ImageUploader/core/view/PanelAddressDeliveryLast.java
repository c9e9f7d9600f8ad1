/*
 * Shows one delivery address as stacked labels beside a radio button wired to the caller's
 * listener. setAddress stores the model and calls placeAddressComponents, which positions the
 * labels at absolute coordinates and then fills them through updateAddressFields and the
 * single-label setters. The overridden setVisible reads those label texts back, so the labels must
 * be filled before it runs.
 */
package com.np.ImageUploader.core.view;

import com.np.ImageUploader.core.model.order.ModelAddress;

import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PanelAddressDeliveryLast extends JPanel {
	private static final long serialVersionUID = -3953154476934860009L;
	private JLabel lblCompany;
	private JLabel lblNameFirstLast;
	private JLabel lblStreetHn;
	private JLabel lblAddressExtension1;
	private JLabel lblCity;
	private JLabel lblCountry;
	private ModelAddress addr;
	/**
	 * Returns the row index of the last placed label, not the number of rows: six labels end at 5,
	 * four at 3.
	 */
	public int getLineCount() {
		return lineCount;
	}

	private int lineCount = 0;
	private JRadioButton rdbtn;

	public PanelAddressDeliveryLast(final ActionListener listener) {
		// With a null layout every child needs explicit bounds; the labels start at x 30 to clear
		// the 21-pixel-wide button at x 5.
		setLayout(null);
		rdbtn = new JRadioButton("");
		rdbtn.setBounds(5, 0, 21, 23);
		rdbtn.addActionListener(listener);
		add(rdbtn);
	}

	public void placeAddressComponents() {
		final int height = 14;
		final int width = 220;
		final int ystart = 4;
		final int xstart = 30;
		
		// Starting at -1 makes the first placed label row 0. Each label sits at y = 14*row+4, so
		// the name lands at y 18 with a company and at y 4 without one.
		lineCount = -1;
		
		// Company and address extension only take a line when they are set
		lblCompany = new JLabel("");
		if (addr!=null && !"".equals(addr.getCompany())) {
			lineCount++;
			lblCompany.setFont(new Font("Arial", Font.PLAIN, 11));
			lblCompany.setBounds(xstart, height*lineCount+ystart, width, height);
			add(lblCompany);
		}

		lblNameFirstLast = new JLabel("");
		lineCount++;
		lblNameFirstLast.setFont(new Font("Arial", Font.PLAIN, 11));
		lblNameFirstLast.setBounds(xstart, height*lineCount+ystart, width, height);
		add(lblNameFirstLast);

		lblStreetHn = new JLabel("");
		lineCount++;
		lblStreetHn.setFont(new Font("Arial", Font.PLAIN, 11));
		lblStreetHn.setBounds(xstart, height*lineCount+ystart, width, height);
		add(lblStreetHn);
		
		// Both optional labels are created even when they are not added, so updateAddressFields
		// and setVisible still have a label to use.
		lblAddressExtension1 = new JLabel("");
		if (addr!=null && !"".equals(addr.getAddressExtension1())) {
			lineCount++;
			lblAddressExtension1.setFont(new Font("Arial", Font.PLAIN, 11));
			lblAddressExtension1.setBounds(xstart, height*lineCount+ystart, width, height);
			add(lblAddressExtension1);
		}
		
		lblCity = new JLabel("");
		lineCount++;
		lblCity.setFont(new Font("Arial", Font.PLAIN, 11));
		lblCity.setBounds(xstart, height*lineCount+ystart, width, height);
		add(lblCity);

		lblCountry = new JLabel("");
		lineCount++;
		lblCountry.setFont(new Font("Arial", Font.PLAIN, 11));
		lblCountry.setBounds(xstart, height*lineCount+ystart, width, height);
		add(lblCountry);

		// Filling comes before setVisible because setVisible decides from the label texts whether
		// to hide the panel.
		updateAddressFields();
		
		setVisible(true);
	}

	public JRadioButton getRdbtn() {
		return rdbtn;
	}

	public void setAddress(final ModelAddress addr) {
		this.addr = addr;
		placeAddressComponents();
	}
	
	public void updateAddressFields() {
		setCompany(this.addr.getCompany());
		// Parts are joined with a space, so an empty first and last name gives " ", which
		// setVisible counts as blank after trimming.
		setNameFirstLast(this.addr.getFirstname() + " "+ this.addr.getLastname());
		setStreetHn(this.addr.getStreet() + " "+ this.addr.getHouseno());
		setAddressExtension1(this.addr.getAddressExtension1());
		setCity(this.addr.getPostcode() + " "+ this.addr.getCity());
		setCountry(this.addr.getCountry());
	}

	@Override
	public void setVisible(boolean aFlag) {

		// An empty address is never shown
		if (lblCompany!=null && lblNameFirstLast!=null && lblStreetHn!=null) {
			// Company is compared untrimmed, while name and street are trimmed because they always
			// carry the joining space.
			if ( 	("".equals(lblCompany.getText())) && 
					("".equals(lblNameFirstLast.getText().trim())) && 
					("".equals(lblStreetHn.getText().trim())) ) {
				aFlag = false;
			}
		}
		super.setVisible(aFlag);
	}

	public void setCompany(final String company) {
		lblCompany.setText(company);
	}

	public ModelAddress getAddress() {
		return this.addr;
	}

	public void setNameFirstLast(final String nameFirstLast) {
		lblNameFirstLast.setText(nameFirstLast);
	}

	public void setStreetHn(final String streetHn) {
		lblStreetHn.setText(streetHn);
	}
	
	public void setAddressExtension1(final String addressExtension1) {
		lblAddressExtension1.setText(addressExtension1);
	}

	public void setCity(final String city) {
		lblCity.setText(city);
	}

	public void setCountry(final String country) {
		lblCountry.setText(country);
	}

	/**
	 * Always yields 100, because the local count of 5 shadows the field and each line is taken as
	 * 20 pixels.
	 */
	public int getPanelHeight () {
		int lineCount = 5;
		if (lineCount < 5) {
			// Minimal 5 lines.
			lineCount = 5;
		}
		return lineCount*20;
	}
}
