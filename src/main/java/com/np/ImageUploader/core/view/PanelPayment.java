/*
 * Builds a payment-type form with Swing and absolute positioning. It holds a combo box of payment
 * types, four bank-detail fields and three slots for earlier debit accounts, and all of the debit
 * controls are shown only while the debit type is selected. updateGui is the one place that brings
 * visibility and radio selection in line with selectedItemLastDebit and paymentDebitLastSelected.
 * Picking a slot's radio button copies that account into the fields, and focusing any text field
 * drops the choice again. Until setPaymentTypeModel runs the combo box is empty, so getPaymentType
 * returns null and the debit controls stay hidden.
 */
package com.np.ImageUploader.core.view;

import com.np.ImageUploader.core.controller.ControllerDialog;
import com.np.ImageUploader.core.controller.ControllerPayment;
import com.np.ImageUploader.core.model.payment.ModelPayment;
import com.np.ImageUploader.core.model.payment.ModelPaymentDebit;
import com.renrolor.gui.SwingToolLib;
import com.renrolor.gui.SwingToolLibTabOrder;
import com.renrolor.libraries.FinanceUtilities;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class PanelPayment extends JPanel {

	private static final long serialVersionUID = 1904988441510319076L;

	/**
	 * Action commands set on the three buttons in addListeners, so the single external listener
	 * can tell which button was pressed.
	 */
	public final static String ACTION_BTN_NEXT = "ACTION_BTN_PAYMENT_NEXT";
	public final static String ACTION_BTN_BACK = "ACTION_BTN_PAYMENT_BACK";
	public final static String ACTION_BTN_DELETE_LASTDBT = "ACTION_BTN_DELETE_LASTDBT";

	private JButton btnNext;
	private JButton btnBack;
	private JComboBox<String> cboPaymentType;
	private JTextField txtBankname;
	private JTextField txtBic;
	private JTextField txtAccHolder;
	private JTextField txtIban;
	private JLabel lblIban;
	private JLabel lblBic;
	private JLabel lblBankname;
	private JLabel lblAccHolder;
	private PanelPaymentDebitLast del1;
	private PanelPaymentDebitLast del2;
	private PanelPaymentDebitLast del3;
	private JLabel lblLastPayment;
	/**
	 * 0 means no stored account is chosen, and 1 to 3 name slot del1 to del3. checkInputs
	 * validates the typed fields only while this is 0.
	 */
	private int selectedItemLastDebit = 0;
	/**
	 * Holds the account of the chosen slot. It is replaced by an empty model rather than left
	 * null, so getId and the getters used by takeoverLastSelection can always be called on it.
	 */
	private ModelPaymentDebit paymentDebitLastSelected = new ModelPaymentDebit();
	private SwingToolLibTabOrder tabOrder;
	private JLabel lblInfo;
	private JButton btnDeleteLastDebit;
	private JLabel lblInfoTxt;

	/**
	 * Create the panel.
	 */
	public PanelPayment(EventListener listener) {
		// With a null layout every child is placed only by its setBounds coordinates, so moving
		// one control means editing its bounds by hand.
		setLayout(null);

		JLabel lblTitle = new JLabel("BITTE ZAHLUNGSART AUSWÄHLEN");
		lblTitle.setFont(new Font("Arial Black", Font.PLAIN, 16));
		lblTitle.setBounds(26, 22, 345, 23);
		add(lblTitle);

		btnNext = new JButton("Weiter");
		btnNext.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnNext.setBounds(220, 548, 106, 23);
		NpTheme.colorizeComponent(btnNext, "GREEN");
		add(btnNext);

		btnBack = new JButton("Zurück");
		btnBack.setBounds(26, 548, 86, 23);
		NpTheme.colorizeComponent(btnBack, "BLUE");
		add(btnBack);

		JLabel lblZahlart = new JLabel("Zahlungsart");
		lblZahlart.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblZahlart.setBounds(26, 141, 86, 14);
		add(lblZahlart);

		cboPaymentType = new JComboBox<String>();
		// Re-evaluates which controls are visible whenever the selected payment type changes.
		cboPaymentType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateGui();
			}
		});
		cboPaymentType.setBounds(26, 157, 275, 20);
		add(cboPaymentType);

		txtIban = new JTextField();
		txtIban.setBounds(74, 221, 208, 20);
		txtIban.setColumns(10);
		add(txtIban);

		txtBankname = new JTextField();
		txtBankname.setBounds(389, 252, 152, 20);
		txtBankname.setColumns(10);
		add(txtBankname);

		txtBic = new JTextField();
		txtBic.setBounds(74, 252, 118, 20);
		txtBic.setColumns(10);
		add(txtBic);

		lblIban = new JLabel("IBAN");
		lblIban.setBounds(26, 224, 38, 14);
		add(lblIban);

		lblBankname = new JLabel("Bankname");
		lblBankname.setBounds(300, 255, 86, 14);
		add(lblBankname);

		lblBic = new JLabel("BIC");
		lblBic.setBounds(26, 255, 38, 14);
		add(lblBic);

		txtAccHolder = new JTextField();
		txtAccHolder.setBounds(389, 221, 152, 20);
		txtAccHolder.setColumns(10);
		add(txtAccHolder);

		lblAccHolder = new JLabel("Kontoinhaber");
		lblAccHolder.setBounds(300, 224, 86, 14);
		add(lblAccHolder);

		// One listener is shared by all three slot panels, and the source radio button tells
		// stateChangedDebitRdbtn which slot fired. The cast assumes the event source is a
		// JRadioButton.
		ActionListener listenerRdbt = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				stateChangedDebitRdbtn((JRadioButton) arg0.getSource());
			}
		};

		// Slots form a right-hand column at x 600, each 83 px tall with a 94 px step, so they
		// start at y 112, 206 and 300.
		final int xstart = 600;
		del1 = new PanelPaymentDebitLast(listenerRdbt, this);
		del1.setBounds(xstart, 112, 270, 83);
		add(del1);

		del2 = new PanelPaymentDebitLast(listenerRdbt, this);
		del2.setBounds(xstart, 112 + 94, 270, 83);
		add(del2);

		del3 = new PanelPaymentDebitLast(listenerRdbt, this);
		del3.setBounds(xstart, 112 + 94 + 94, 270, 83);
		add(del3);

		lblLastPayment = new JLabel("Letzte Kontodaten:");
		lblLastPayment.setFont(new Font("Arial", Font.PLAIN, 12));
		// Evaluates to 112 - 28 - 24 = 60, which puts the heading above the privacy note at y 80.
		lblLastPayment.setBounds(xstart, 112 - (112 - 84) - 24, 177, 14);
		add(lblLastPayment);

		lblInfoTxt = new JLabel("<html>Aus Datenschutzgründen wird Ihre Kontoverbindung nur teilweise angezeigt.</html>");
		lblInfoTxt.setFont(new Font("Tahoma", Font.ITALIC, 11));
		lblInfoTxt.setBounds(xstart, 80, 270, 28);
		add(lblInfoTxt);
		
		// Placeholder text. setPaymentTypeModel replaces it with the payment hint.
		lblInfo = new JLabel("dummy text");
		lblInfo.setVerticalAlignment(SwingConstants.TOP);
		lblInfo.setBounds(26, 56, 515, 74);
		add(lblInfo);
		
		btnDeleteLastDebit = new JButton("Ausgewählte Bankverbindung löschen");
		btnDeleteLastDebit.setFont(new Font("Tahoma", Font.PLAIN, 12));
		btnDeleteLastDebit.setBounds(xstart, 395, 300, 25);
		btnDeleteLastDebit.setVisible(false);
		add(btnDeleteLastDebit);

		// Runs before any listener is attached. With the combo box still empty, this hides every
		// debit control and the delete button.
		updateGui();
		// Fired when any text field gains focus, so clicking into the fields drops a
		// stored-account selection.
		ActionListener chgListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setTextFieldsUsed();
			}
		};
		// Must come after all text fields are added, because addListeners attaches focus handlers
		// only to the JTextFields that are children at that moment.
		addListeners(listener, chgListener);

		// tabordner setzen
		tabOrder = new SwingToolLibTabOrder();
		// The tab order covers the combo box, then IBAN, holder, BIC and bank name, then Back and
		// Next. The slot panels and the delete button are not part of it.
		tabOrder.addComponent(cboPaymentType);
		tabOrder.addComponent(txtIban);
		tabOrder.addComponent(txtAccHolder);
		tabOrder.addComponent(txtBic);
		tabOrder.addComponent(txtBankname);
		tabOrder.addComponent(btnBack);
		tabOrder.addComponent(btnNext);
	}

	private boolean isDebitSelected() {
		return ModelPayment.paymentTypeDebit.equals(getPaymentType());
	}

	public String getBankname() {
		return txtBankname.getText();
	}

	public void setBankname(String textBankname) {
		this.txtBankname.setText(textBankname);
	}

	public String getBic() {
		return txtBic.getText();
	}

	public void setBic(String txtBic) {
		this.txtBic.setText(txtBic);
	}

	public String getAccountHolder() {
		return txtAccHolder.getText();
	}

	public void setAccHolder(String textAccHolder) {
		this.txtAccHolder.setText(textAccHolder);
	}

	public String getIban() {
		return txtIban.getText();
	}

	public void setIban(String textIban) {
		this.txtIban.setText(textIban);
	}

	public String getPaymentType() {
		return (String) cboPaymentType.getSelectedItem();
	}

	public void setPaymentType(String paymentType) {
		cboPaymentType.setSelectedItem(paymentType);
	}

	/**
	 * The listener is cast to ActionListener, so a non-null argument of another EventListener type
	 * throws ClassCastException.
	 */
	private void addListeners(EventListener listener, ActionListener focuslistener) {
		if (listener != null) {
			btnNext.setActionCommand(ACTION_BTN_NEXT);
			btnNext.addActionListener((ActionListener) listener);
			btnBack.setActionCommand(ACTION_BTN_BACK);
			btnBack.addActionListener((ActionListener) listener);
			btnDeleteLastDebit.setActionCommand(ACTION_BTN_DELETE_LASTDBT);
			btnDeleteLastDebit.addActionListener((ActionListener) listener);
		}

		if (focuslistener != null) {
			for (Component comp : this.getComponents()) {
				if (comp instanceof JTextField) {
					comp.addFocusListener(new FocusAdapter() {
						@Override
						public void focusGained(FocusEvent arg0) {
							// A synthetic event with an empty command. chgListener only calls
							// setTextFieldsUsed and does not read it.
							ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "");
							focuslistener.actionPerformed(event);
						}
					});
				}
			}
		}
	}

	/**
	 * PayPal and prepaid are always offered, while debit and invoice appear only when their flags
	 * are true. Because DefaultComboBoxModel selects the first element added, PayPal becomes the
	 * selection after the swap.
	 */
	public void setPaymentTypeModel(boolean showSepa, boolean showRechnung) {
		DefaultComboBoxModel<String> cbmodel = new DefaultComboBoxModel<String>();
		cbmodel.addElement(ModelPayment.paymentTypePaypal);
		cbmodel.addElement(ModelPayment.getPaymentTypePrepaid());
		if (showSepa) {
			cbmodel.addElement(ModelPayment.paymentTypeDebit);
		}
		if (showRechnung) {
			cbmodel.addElement(ModelPayment.paymentTypeInvoice);
		}
		cboPaymentType.setModel(cbmodel);
		
		// The prepaid discount percentage comes from ControllerPayment and is inserted into the
		// hint text.
		lblInfo.setText(	"<html>\n" + 
							"    <p style=\"font-weight:normal\"><b>HINWEIS!</b> Für eine schnelle Bearbeitung empfehlen wir bei einer Erstbestellung\n" + 
							"    mit PAYPAL, AMAZON PAY, SEPA-BANKEINZUG (nur Deutschland) oder mit -" + ControllerPayment.getSkontoPrepaidPctAsString() + "    % SKONTO bei Direktüberweisung | Vorkasse zu zahlen.</p>\n" + 
							"</html>"
		);
	}

	/**
	 * The three checks are independent. A button that belongs to no slot leaves the earlier choice
	 * in place, but the fields are still cleared and refilled from that choice. updateGui then
	 * re-selects only the clicked slot's button, for example slot 2 leaves del1 and del3
	 * unselected.
	 */
	public void stateChangedDebitRdbtn(JRadioButton rdbtnEvent) {
		if (rdbtnEvent == del1.getRdbtn()) {
			selectedItemLastDebit = 1;
			paymentDebitLastSelected = del1.getPaymentDebit();
		}
		if (rdbtnEvent == del2.getRdbtn()) {
			selectedItemLastDebit = 2;
			paymentDebitLastSelected = del2.getPaymentDebit();
		}
		if (rdbtnEvent == del3.getRdbtn()) {
			selectedItemLastDebit = 3;
			paymentDebitLastSelected = del3.getPaymentDebit();
		}
		resetDebitFields();
		takeoverLastSelection();
		btnDeleteLastDebit.setVisible(true);
		updateGui();
	}

	public void takeoverLastSelection() {
		setDebitData(getPaymentDebitLastSelected());
	}

	/**
	 * Copies all four values into the fields. A null debit throws NullPointerException.
	 */
	public void setDebitData(ModelPaymentDebit debit) {
		this.setIban(debit.getIban());
		this.setBic(debit.getBic());
		this.setBankname(debit.getBankname());
		this.setAccHolder(debit.getAccountHolder());
	}

	/**
	 * A null debit is replaced with an empty model so later getter calls do not fail. updateGui
	 * then redraws the radio buttons from the new index, for example 2 selects only del2.
	 */
	public void setSelectedItemLastDebit(int selectedItemLastPayment, ModelPaymentDebit debit) {
		this.selectedItemLastDebit = selectedItemLastPayment;
		this.paymentDebitLastSelected = debit;
		if (paymentDebitLastSelected == null) {
			paymentDebitLastSelected = new ModelPaymentDebit();
		}
		updateGui();
	}

	private void resetDebitFields() {
		this.txtAccHolder.setText("");
		this.txtBankname.setText("");
		this.txtBic.setText("");
		this.txtIban.setText("");
	}

	/**
	 * Radio states follow selectedItemLastDebit, so 0 or any value outside 1 to 3 leaves all three
	 * unselected. The delete button is visible only when debit is selected and a slot is chosen.
	 */
	private void updateGui() {
		boolean isDebit = isDebitSelected();
		lblIban.setVisible(isDebit);
		lblBankname.setVisible(isDebit);
		lblBic.setVisible(isDebit);
		lblAccHolder.setVisible(isDebit);
		txtIban.setVisible(isDebit);
		txtBankname.setVisible(isDebit);
		txtBic.setVisible(isDebit);
		txtAccHolder.setVisible(isDebit);

		del1.getRdbtn().setSelected(selectedItemLastDebit == 1);
		del2.getRdbtn().setSelected(selectedItemLastDebit == 2);
		del3.getRdbtn().setSelected(selectedItemLastDebit == 3);
		del1.setVisible(isDebit);
		del2.setVisible(isDebit);
		del3.setVisible(isDebit);
		lblLastPayment.setVisible(isDebit);
		lblInfoTxt.setVisible(isDebit);
		if (isDebit) {
			btnDeleteLastDebit.setVisible(hasSelectedItemLastDebit());
		} else {
			btnDeleteLastDebit.setVisible(false);
		}
	}

	/**
	 * All slots are reset to empty models first, so two debits leave del3 empty. Entries after the
	 * third are walked but ignored, and a null vector throws NullPointerException.
	 */
	public void setLastDebitData(Vector<ModelPaymentDebit> debits) {
		int count = 0;
		del1.set(new ModelPaymentDebit());
		del2.set(new ModelPaymentDebit());
		del3.set(new ModelPaymentDebit());
		for (ModelPaymentDebit debit : debits) {
			count++;
			switch (count) {
			case 1:
				del1.set(debit);
				break;
			case 2:
				del2.set(debit);
				break;
			case 3:
				del3.set(debit);
				break;
			}
		}
	}

	/**
	 * Validation runs only for debit with no stored account chosen; any other case returns true.
	 * The fields are checked in the order IBAN, BIC, holder, bank name, stopping at the first
	 * empty one and showing one dialog. The IBAN checksum is tested only after all four are
	 * filled, and on failure focus returns to the IBAN field.
	 */
	public boolean checkInputs(ViewMain viewMain) {
		// Daten überprüfen
		boolean result = true;
		if ((result) && (isDebitSelected()) && (selectedItemLastDebit == 0)) {
			if (result)
				result = result && SwingToolLib.checkTextFieldNonEmpty(txtIban, true);
			if (result)
				result = result && SwingToolLib.checkTextFieldNonEmpty(txtBic, true);
			if (result)
				result = result && SwingToolLib.checkTextFieldNonEmpty(txtAccHolder, true);
			if (result)
				result = result && SwingToolLib.checkTextFieldNonEmpty(txtBankname, true);
			if (!result) {
				ViewDialog viewDialog = new ViewDialog(viewMain,
						"Dateneingabe nicht vollständig. " + "Bitte korrigieren Sie Ihre Eingaben.", "/np/img/logo-1np.png", true, false, 400, 400, 450, 159);
				new ControllerDialog(viewDialog);
			}
			if (result) {
				result = result && FinanceUtilities.ibanCheck(txtIban.getText());
				if (!result) {
					ViewDialog viewDialog = new ViewDialog(viewMain,
							"Bitte prüfen Sie Ihre eingegebene IBAN-Kontonummer.", "/np/img/logo-1np.png", true, false, 400, 400, 450, 159);
					new ControllerDialog(viewDialog);
					SwingToolLib.requestFocus(txtIban, true);
				}
			}
		}
		return result;
	}

	private void setTextFieldsUsed() {
		if (isDebitSelected()) {
			// The fields are cleared only when the chosen account has a positive id, so text
			// copied from a stored account does not mix with new typing. Every debit case then
			// resets the selection to 0, which also runs updateGui.
			if (getPaymentDebitLastSelected().getId() > 0) {
				this.setIban("");
				this.setBic("");
				this.setBankname("");
				this.setAccHolder("");
				btnDeleteLastDebit.setVisible(false);
			}
			this.setSelectedItemLastDebit(0, new ModelPaymentDebit());
		}
	}

	public boolean hasSelectedItemLastDebit() {
		return getSelectedItemLastDebit() > 0;
	}

	public int getSelectedItemLastDebit() {
		return selectedItemLastDebit;
	}

	public ModelPaymentDebit getPaymentDebitLastSelected() {
		return paymentDebitLastSelected;
	}


	/**
	 * Builds a model from the current field text with id -1, which the positive-id test in
	 * setTextFieldsUsed treats as not a stored account.
	 */
	public ModelPaymentDebit getPaymentDebit() {
		ModelPaymentDebit debit = new ModelPaymentDebit();
		debit.set(this.getIban(), this.getBic(), this.getBankname(), this.getAccountHolder(), -1);
		return debit;
	}
}
