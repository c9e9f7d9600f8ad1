/*
 * Lets the user choose where an order is delivered: to the billing address, or to a different
 * address that is typed into the embedded address sub-panel or picked from up to three recent
 * delivery addresses. It also offers neutral delivery and express options, whose labels can carry
 * price suffixes. Every radio button, checkbox and setter updates the shared state diffDelAddr,
 * selectedItemLastDelAddr and addrLastDelAddr, then calls updateGui, which works out visibility,
 * selection and enablement from that state. Edits in the sub-panel clear a chosen recent address,
 * unless disableListeners is set while the panel fills the fields itself. Next and Back pass their
 * action commands to the external listener.
 */
package com.np.ImageUploader.core.view;

import com.np.ImageUploader.core.model.order.ModelAddress;
import com.renrolor.gui.JLabelLink;
import com.renrolor.gui.SwingToolLib;
import com.renrolor.gui.SwingToolLibTabOrder;
import com.renrolor.libraries.TxtNumUtilities;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PanelAddressDelivery extends JPanel {
	private static final long serialVersionUID = 1904988441510319076L;

	// The action commands
	public static final String ACTION_BTN_NEXT = "ACTION_BTN_ADDRD_NEXT";
	public static final String ACTION_BTN_BACK = "ACTION_BTN_ADDRD_BACK";

	private JButton btnNext, btnBack;
	private PanelAddressSub panelAddressSub;
	private JRadioButton rdbtnAddrCust, rdbtnAddrDel;

	/**
	 * True when a different delivery address is chosen; updateGui uses it to show the
	 * recent-address panels and to enable the sub-panel and the neutral checkbox.
	 */
	private boolean diffDelAddr = false;
	private SwingToolLibTabOrder tabOrder;

	private PanelAddressDeliveryLast del1, del2, del3;
	/**
	 * 0 means no recent address is chosen; 1 to 3 mean del1 to del3. checkInputs skips validation
	 * of the sub-panel when this is non-zero.
	 */
	private int selectedItemLastDelAddr = 0;
	/**
	 * Kept non-null: a manual edit, and setSelectedLastDelAddr when given null, both replace it
	 * with a fresh empty ModelAddress.
	 */
	private ModelAddress addrLastDelAddr = new ModelAddress();
	private JLabel lblLastDelAddr;
	/**
	 * Set only while takeoverLastSelection writes into the sub-panel, so that its change events do
	 * not undo the selection being applied.
	 */
	private boolean disableListeners = false;

	private JCheckBox chkbxNeutralDelivery;
	private JCheckBox chkbxExprProd, chkbxExprDeliv1, chkbxExprDeliv2;

	/**
	 * Surcharges shown by updatePriceTexts; a value of -1 hides the suffix, while 0 is still
	 * shown.
	 */
	private double priceExprProd = 0;
	private double priceExprDeliv1 = 0;
	private double priceExprDeliv2 = 0;
	private double priceExprDeliv3 = 0;
	private double priceNeutralDelivery = 0;
	/**
	 * Decides express eligibility only while delivery goes to the billing address; see
	 * isDeliveryGermany.
	 */
	private boolean isCustomerGermany = false;
	private JLabel lblExprDeliv;
	private JLabelLink lblInfoDelivery;

	public PanelAddressDelivery(EventListener listener) {
		// Absolute layout: every child is placed with setBounds, and the left column's y values
		// are chained through tmpy.
		setLayout(null);

		// Any manual edit of the address drops the selection of a last delivery address
		final ActionListener chgListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (!disableListeners) {
					// Without this guard, filling the sub-panel from a recent address would at
					// once reset selectedItemLastDelAddr to 0.
					setFieldActiveDiffDelAddr();
				}
			}
		};

		// ########### Delivery-Line ##
		final JLabel lblTitle = new JLabel("LIEFERADRESSE");
		lblTitle.setFont(new Font("Arial Black", Font.PLAIN, 16));
		lblTitle.setBounds(26, 22, 204, 23);
		add(lblTitle);

		int tmpx = 26;
		int tmpy = 22;
		// The radio rows start at y 52, then 78, and the neutral checkbox sits at 105.
		tmpy += 30;

		// ########### Address-Line ##
		rdbtnAddrCust = new JRadioButton("Versand an Rechnungsadresse");
		rdbtnAddrCust.setBounds(tmpx, tmpy, 300, 23);
		rdbtnAddrCust.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Both address radio buttons share one handler, which tells them apart by the
				// event source.
				stateChangedRadioBtn((JRadioButton) e.getSource());
			}
		});
		add(rdbtnAddrCust);
		tmpy += 26;

		rdbtnAddrDel = new JRadioButton("Abweichende Lieferadresse");
		rdbtnAddrDel.setBounds(tmpx, tmpy, 300, 23);
		rdbtnAddrDel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				stateChangedRadioBtn((JRadioButton) e.getSource());
			}
		});
		add(rdbtnAddrDel);
		tmpy += 27;

		chkbxNeutralDelivery = new JCheckBox("Neutraler (anonymer) Versand");
		chkbxNeutralDelivery.setBounds(tmpx + 20, tmpy, 314, 23);
		add(chkbxNeutralDelivery);
		tmpy += 25;

		// Works out to 22+30+26+27+25 = 130. The express section below starts at 130+250+32 = 412.
		final int panelAddressSubY = tmpy;
		final int panelAddressSubHeight = 250;
		panelAddressSub = new PanelAddressSub(listener);
		panelAddressSub.addChgListener(chgListener);
		panelAddressSub.setBounds(tmpx, panelAddressSubY, 353,
				panelAddressSubHeight);
		add(panelAddressSub);

		lblLastDelAddr = new JLabel("Letzte Lieferadressen (Short-Click):");
		lblLastDelAddr.setFont(new Font("Arial", Font.PLAIN, 12));
		// The right-hand column uses fixed coordinates and does not depend on tmpy.
		lblLastDelAddr.setBounds(382, 92, 216, 14);
		add(lblLastDelAddr);

		final ActionListener listenerRdbt = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				stateChangedRadioBtnLast((JRadioButton) e.getSource());
			}
		};

		// The three recent-address panels are stacked from y 122, each moved down by the height of
		// the one above it.
		int tmpPanelY = 122;
		del1 = new PanelAddressDeliveryLast(listenerRdbt);
		del1.setBounds(409, tmpPanelY, 270, del1.getPanelHeight());
		add(del1);

		tmpPanelY += del1.getPanelHeight();
		del2 = new PanelAddressDeliveryLast(listenerRdbt);
		del2.setBounds(409, tmpPanelY, 270, del2.getPanelHeight());
		add(del2);

		tmpPanelY += del2.getPanelHeight();
		del3 = new PanelAddressDeliveryLast(listenerRdbt);
		del3.setBounds(409, tmpPanelY, 270, del3.getPanelHeight());
		add(del3);

		int expressY = panelAddressSubY + panelAddressSubHeight;
		final int expressX1 = 26;
		final int expressX2 = 257;

		expressY += 32;
		final JLabel lblExprProd = new JLabel("Express-Produktion");
		lblExprProd.setFont(new Font("Tahoma", Font.BOLD, 12));
		lblExprProd.setBounds(expressX1, expressY, 186, 14);
		add(lblExprProd);

		lblExprDeliv = new JLabel("Express-Versand");
		lblExprDeliv.setFont(new Font("Tahoma", Font.BOLD, 12));
		lblExprDeliv.setBounds(expressX2, expressY, 140, 14);
		add(lblExprDeliv);

		expressY += 22;

		chkbxExprProd = new JCheckBox("EXPRESS-Produktion");
		chkbxExprProd.setBounds(expressX1, expressY, 224, 23);
		add(chkbxExprProd);

		chkbxExprDeliv1 = new JCheckBox("Express Next-Day Versand");
		chkbxExprDeliv1.setBounds(expressX2, expressY, 280, 23);
		chkbxExprDeliv1.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Choosing one express delivery clears the other, so at most one stays selected.
				// Each setter runs updateGui on its own.
				setExpressDelivery1(chkbxExprDeliv1.isSelected());
				setExpressDelivery2(false);
			}
		});
		add(chkbxExprDeliv1);

		expressY += 22;

		chkbxExprDeliv2 = new JCheckBox("Express ca. 12 Uhr Versand");
		chkbxExprDeliv2.setBounds(expressX2, expressY, 280, 23);
		chkbxExprDeliv2.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setExpressDelivery1(false);
				setExpressDelivery2(chkbxExprDeliv2.isSelected());
			}
		});
		add(chkbxExprDeliv2);

		// The gap of 70 leaves room for the info label, which updateLblInfoDelivery places at the
		// fixed y 515. The buttons end up at y 548.
		expressY += 70;

		expressY += 22;

		btnNext = new JButton("Weiter");
		btnNext.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnNext.setBounds(220, expressY, 106, 23);
		NpTheme.colorizeComponent(btnNext, "GREEN");
		add(btnNext);

		btnBack = new JButton("Zur\u00fcck");
		btnBack.setBounds(26, expressY, 86, 23);
		NpTheme.colorizeComponent(btnBack, "BLUE");
		add(btnBack);

		tabOrder = new SwingToolLibTabOrder();
		getPanelAddressSub().setTabOrder(tabOrder);
		tabOrder.addComponent(btnBack);
		tabOrder.addComponent(btnNext);
		addListeners(listener);

		SwingToolLib.requestFocus(getPanelAddressSub().getTxtCompany());

		// Builds the info label for the first time; updateGui rebuilds it later.
		this.updateLblInfoDelivery();
	}

	/**
	 * Appends to the current checkbox texts, so the prices should be set first. Each further call
	 * adds one more suffix.
	 */
	public void updatePriceTexts() {
		this.addPriceText(this.chkbxExprDeliv1, this.getPriceExprDeliv1());
		this.addPriceText(this.chkbxExprDeliv2, this.getPriceExprDeliv2());
		this.addPriceText(this.chkbxExprProd, this.getPriceExprProd());
		this.addPriceText(this.chkbxNeutralDelivery,
				this.getPriceNeutralDelivery());
	}

	private void addPriceText(final JCheckBox c, final double price) {
		// A price of -1 means no surcharge is shown
		if (price != -1) {
			// The suffix is the price formatted by TxtNumUtilities with a comma argument, followed
			// by the euro sign.
			String txt = c.getText();
			txt += " (+ "
					+ TxtNumUtilities
							.doubleToString(price, ",", 1, 2)+" \u20ac)";

			c.setText(txt);
		}
	}

	public boolean isDiffDelAddr() {
		return diffDelAddr;
	}

	/**
	 * Removes the old label and builds a new one so its font colour follows the current dark-mode
	 * setting. Without the remove, the labels would pile up on top of each other.
	 */
	private void updateLblInfoDelivery() {
		if (this.lblInfoDelivery != null) {
			remove(this.lblInfoDelivery);
		}
		String link = "https://www.print-shop.example/lieferzeiten-express-versand/";
		String color = ViewMain.isDarkMode()?"#cccccc":"#000000";
		this.lblInfoDelivery = new JLabelLink("<font color='"+color+"'>Informationen zu den Produktionszeiten / Versandzeiten / Express-M\u00F6glichkeiten f\u00FCr Ihre Bestellung</font>",link, "");
		this.lblInfoDelivery.setFont(new Font("Tahoma", Font.PLAIN, 11));
		this.lblInfoDelivery.setBounds(26, 515, 595, 14);
		this.add(this.lblInfoDelivery);
		this.repaint();
	}

	/**
	 * Only the first three addresses are used and any extras are ignored. With fewer than three,
	 * the unfilled panels keep whatever address they had before.
	 */
	public void setLastAddresses(final Vector<ModelAddress> addresses) {
		int count = 0;
		for (final ModelAddress addr : addresses) {
			// The pre-increment makes the first element hit case 1.
			switch (++count) {
			case 1:
				this.del1.setAddress(addr);
				break;
			case 2:
				this.del2.setAddress(addr);
				break;
			case 3:
				this.del3.setAddress(addr);
				break;
			default:
				break;
			}
		}
	}

	public ModelAddress getLastAddress() {
		return this.addrLastDelAddr;
	}

	/**
	 * If a listener is given, it must implement ActionListener or the casts throw. With null, Next
	 * and Back have no listener.
	 */
	private void addListeners(final EventListener listener) {
		if (listener != null) {

			// Add actionlisteners to the buttons
			this.btnNext.setActionCommand(ACTION_BTN_NEXT);
			this.btnNext.addActionListener((ActionListener) listener);
			this.btnBack.setActionCommand(ACTION_BTN_BACK);
			this.btnBack.addActionListener((ActionListener) listener);
		}
	}

	// getters/setters
	public PanelAddressSub getPanelAddressSub() {
		return this.panelAddressSub;
	}

	// ChangeListeners:

	private void stateChangedRadioBtn(final JRadioButton rdbtnEvent) {
		// Any source other than rdbtnAddrDel counts as the billing-address choice.
		final boolean diffDelAddr = rdbtnEvent == rdbtnAddrDel;
		setDiffDelivery(diffDelAddr);
	}

	/**
	 * If the source matches none of the three panels, the old index and address stay, but the
	 * fields are still reset and refilled from them.
	 */
	private void stateChangedRadioBtnLast(final JRadioButton rdbtnEvent) {
		if (rdbtnEvent == del1.getRdbtn()) {
			this.selectedItemLastDelAddr = 1;
			addrLastDelAddr = del1.getAddress();
		}
		if (rdbtnEvent == del2.getRdbtn()) {
			this.selectedItemLastDelAddr = 2;
			addrLastDelAddr = del2.getAddress();
		}
		if (rdbtnEvent == del3.getRdbtn()) {
			this.selectedItemLastDelAddr = 3;
			addrLastDelAddr = del3.getAddress();
		}
		// Order matters: clear the sub-panel, fill it from addrLastDelAddr under the guard, then
		// refresh the view.
		this.resetFieldsDiffDelAddr();
		this.takeoverLastSelection();
		this.updateGui();
	}

	private void takeoverLastSelection() {
		this.disableListeners = true;
		this.panelAddressSub.setAddress(this.getLastAddress());
		this.disableListeners = false;
	}

	public void updateGui() {
		// Deriving each radio from the single index means at most one recent address appears
		// selected.
		del1.getRdbtn().setSelected(this.selectedItemLastDelAddr == 1);
		del2.getRdbtn().setSelected(this.selectedItemLastDelAddr == 2);
		del3.getRdbtn().setSelected(this.selectedItemLastDelAddr == 3);

		del1.setVisible(this.diffDelAddr);
		del2.setVisible(this.diffDelAddr);
		del3.setVisible(this.diffDelAddr);
		lblLastDelAddr.setVisible(this.diffDelAddr);
		this.chkbxNeutralDelivery.setEnabled(this.diffDelAddr);
		rdbtnAddrCust.setSelected(!this.diffDelAddr);
		rdbtnAddrDel.setSelected(this.diffDelAddr);
		// The sub-panel is editable only for a different delivery address.
		getPanelAddressSub().setEnabled(this.diffDelAddr);

		// Express delivery is only offered for deliveries within Germany
		final boolean isDeliveryGermany = this.isDeliveryGermany();
		this.lblExprDeliv.setVisible(isDeliveryGermany);
		this.chkbxExprDeliv1.setVisible(isDeliveryGermany);
		this.chkbxExprDeliv2.setVisible(isDeliveryGermany);
		// Hidden express options are also unchecked, so an option the user cannot see is never
		// reported as selected.
		if (!isDeliveryGermany) {
			this.chkbxExprDeliv1.setSelected(false);
			this.chkbxExprDeliv2.setSelected(false);
		}

		this.updateLblInfoDelivery();
	}

	private void setDiffDelivery(final boolean diffDelAddr) {
		this.diffDelAddr = diffDelAddr;
		this.updateGui();
	}

	/**
	 * setDiffDelivery already refreshes the view; the second updateGui makes express visibility
	 * use the country of the new address.
	 */
	public void setByAddress(final boolean diffDelAddr, final ModelAddress address) {
		this.setDiffDelivery(diffDelAddr);
		this.getPanelAddressSub().setAddress(address);
		this.updateGui();
	}

	public boolean checkInputs(final ViewMain viewMain) {
		boolean result = true;
		// Billing-address delivery and a picked recent address pass without checks; only a
		// manually typed different address is validated by the sub-panel.
		if (result && this.diffDelAddr && this.selectedItemLastDelAddr == 0) {
			result = getPanelAddressSub().checkInputs(viewMain);
		}
		return result;
	}

	/**
	 * Called on any manual edit: the entry no longer matches a recent address, so the selection
	 * and its copy are dropped.
	 */
	private void setFieldActiveDiffDelAddr() {
		this.selectedItemLastDelAddr = 0;
		this.addrLastDelAddr = new ModelAddress();
		this.updateGui();
	}

	private void resetFieldsDiffDelAddr() {
		this.getPanelAddressSub().reset();
	}

	public int getSelectedItemLastDelAddr() {
		return this.selectedItemLastDelAddr;
	}

	public void setSelectedLastDelAddr(final int selectedItemLastDelAddr,
			final ModelAddress addr) {
		this.selectedItemLastDelAddr = selectedItemLastDelAddr;
		this.addrLastDelAddr = addr;
		if (this.addrLastDelAddr == null) {
			this.addrLastDelAddr = new ModelAddress();
		}
		this.updateGui();
	}

	public boolean isNeutralDelivery() {
		// A ticked checkbox counts only with a different delivery address, since updateGui
		// disables it otherwise without unticking it.
		return this.diffDelAddr && this.chkbxNeutralDelivery.isSelected();
	}

	public void setNeutralDelivery(final boolean checked) {
		this.chkbxNeutralDelivery.setSelected(checked);
		this.updateGui();
	}
	
	public double getPriceNeutralDelivery() {
		return priceNeutralDelivery;
	}

	public void setPriceNeutralDelivery(double priceNeutralDelivery) {
		this.priceNeutralDelivery = priceNeutralDelivery;
	}

	public boolean isExprProd() {
		return chkbxExprProd.isSelected();
	}

	public void setExprProd(final boolean checked) {
		this.chkbxExprProd.setSelected(checked);
		this.updateGui();
	}

	public boolean isExpressDelivery1() {
		return this.chkbxExprDeliv1.isSelected();
	}

	public void setExpressDelivery1(final boolean checked) {
		this.chkbxExprDeliv1.setSelected(checked);
		this.updateGui();
	}

	public boolean isExpressDelivery2() {
		return this.chkbxExprDeliv2.isSelected();
	}

	public void setExpressDelivery2(final boolean checked) {
		this.chkbxExprDeliv2.setSelected(checked);
		this.updateGui();
	}

	/**
	 * For a different address, the sub-panel's country decides; otherwise the flag set through
	 * setCustomerGermany does.
	 */
	public boolean isDeliveryGermany() {
		return (this.isDiffDelAddr() && this.getPanelAddressSub()
				.isGermany())
				|| (!this.isDiffDelAddr() && this.isCustomerGermany);
	}

	/**
	 * Does not refresh the view; express visibility changes only at the next updateGui.
	 */
	public void setCustomerGermany(final boolean isCustomerGermany) {
		this.isCustomerGermany = isCustomerGermany;
	}

	public double getPriceExprProd() {
		return priceExprProd;
	}

	public void setPriceExprProd(double priceExprProd) {
		this.priceExprProd = priceExprProd;
	}

	public double getPriceExprDeliv1() {
		return priceExprDeliv1;
	}

	public void setPriceExprDeliv1(double priceExprDeliv1) {
		this.priceExprDeliv1 = priceExprDeliv1;
	}

	public double getPriceExprDeliv2() {
		return priceExprDeliv2;
	}

	public void setPriceExprDeliv2(double priceExprDeliv2) {
		this.priceExprDeliv2 = priceExprDeliv2;
	}

	public double getPriceExprDeliv3() {
		return priceExprDeliv3;
	}

	public void setPriceExprDeliv3(double priceExprDeliv3) {
		this.priceExprDeliv3 = priceExprDeliv3;
	}

}
