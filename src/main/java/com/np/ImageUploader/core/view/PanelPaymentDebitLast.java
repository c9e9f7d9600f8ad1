/*
 * Shows one saved direct-debit account as four stacked labels beside a radio button, and keeps the
 * panel hidden while both IBAN and account holder are blank. Clicking the button fires the
 * caller's ActionListener. Releasing the mouse over any label passes the button to the parent
 * PanelPayment instead, so the text works as a larger click target.
 */
package com.np.ImageUploader.core.view;

import com.np.ImageUploader.core.model.payment.ModelPaymentDebit;

import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PanelPaymentDebitLast extends JPanel {

	private static final long serialVersionUID = -3953154476934860009L;
	private JLabel lblAccountHolder;
	private JLabel lblIban;
	private JLabel lblBic;
	private JLabel lblBankName;
	private ModelPaymentDebit debit;
	private JRadioButton rdbtn;
	
	public PanelPaymentDebitLast(ActionListener listener, PanelPayment parentPanel) {
		super();
		setLayout(null);
		
		// Each label sits at y = height * row + ystart, so row 3 (bank name) lands at 14 * 3 + 4 =
		// 46, to the right of the radio button at x 5.
		int height = 14;
		int width = 220;
		int ystart = 4;
		int xstart = 35;
		lblAccountHolder = new JLabel("");
		lblAccountHolder.setFont(new Font("Arial", Font.PLAIN, 11));
		lblAccountHolder.setBounds(xstart, height * 0 + ystart, width, height);
		add(lblAccountHolder);
		
		lblIban = new JLabel("");
		lblIban.setFont(new Font("Arial", Font.PLAIN, 11));
		lblIban.setBounds(xstart, height * 1 + ystart, width, height);
		add(lblIban);

		lblBic = new JLabel("");
		lblBic.setFont(new Font("Arial", Font.PLAIN, 11));
		lblBic.setBounds(xstart, height * 2 + ystart, width, height);
		add(lblBic);
		
		lblBankName = new JLabel("");
		lblBankName.setFont(new Font("Arial", Font.PLAIN, 11));
		lblBankName.setBounds(xstart, height * 3 + ystart, width, height);
		add(lblBankName);
		
		rdbtn = new JRadioButton("");
		rdbtn.setBounds(5, 0, 21, 23);
		add(rdbtn);

		addListeners(listener, parentPanel);
	}
	
	private void addListeners(ActionListener listener, PanelPayment parentPanel) {
		this.rdbtn.addActionListener(listener);
		final JRadioButton rdb = this.rdbtn; 
		MouseListener listenerTxt = new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent arg0) {
				// Only mouse release is acted on, and the parent receives the button rather than
				// the event.
				parentPanel.stateChangedDebitRdbtn(rdb);
			}
			@Override
			public void mouseClicked(MouseEvent arg0) {}
			@Override
			public void mouseEntered(MouseEvent arg0) {}
			@Override
			public void mouseExited(MouseEvent arg0) {}
			@Override
			public void mousePressed(MouseEvent arg0) {}
		};

		lblAccountHolder.addMouseListener(listenerTxt);
		lblBankName.addMouseListener(listenerTxt);
		lblBic.addMouseListener(listenerTxt);
		lblIban.addMouseListener(listenerTxt);
	}
	
	public JRadioButton getRdbtn() {
		return rdbtn;
	}
	
	public void set(ModelPaymentDebit debit) {
		this.debit = debit;
		// The model is stored first so getPaymentDebit matches what is shown, and setVisible comes
		// last because it reads the label text just written.
		this.setIban(debit.getIban());
		this.setBic(debit.getBic());
		this.setAccountHolder(debit.getAccountHolder());
		this.setBankName(debit.getBankname());
		this.setVisible(true);
	}

	@Override
	public void setVisible(boolean isVisible) {
		// Any request to show is overridden while IBAN and holder are both empty or whitespace; a
		// BIC or bank name alone does not make the panel visible.
		if (("".equals(lblIban.getText().trim())) && ("".equals(lblAccountHolder.getText().trim()))) {
			isVisible = false;
		}
		super.setVisible(isVisible);
	}
	
	public void setAccountHolder(String accountHolder) {
		lblAccountHolder.setText(accountHolder);
	}

	public ModelPaymentDebit getPaymentDebit() {
		return this.debit;
	}
	
	public void setIban(String iban) {
		lblIban.setText(iban);
	}

	public void setBic(String bic) {
		lblBic.setText(bic);
	}

	public void setBankName(String bankName) {
		lblBankName.setText(bankName);
	}
}
