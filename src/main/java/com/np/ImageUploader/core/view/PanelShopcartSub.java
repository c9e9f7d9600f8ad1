/*
 * Shows an order's shopping cart as a table with subtotal, postage and total labels, plus an
 * optional voucher code box, and reports user actions to a caller-supplied listener as action
 * events carrying this panel as source. showCart fills the table and labels from a ModelCart built
 * over the database connection, order collection and customer. Mouse releases on the table record
 * the clicked row's hidden group, product and parent group ids and its text in fields the listener
 * reads back through the getters. A double click on a row asks the listener to show the row's
 * pictures, and ticking the delete box asks for confirmation before raising the delete action.
 */
package com.np.ImageUploader.core.view;

import com.np.ImageUploader.core.model.order.ModelCart;
import com.np.ImageUploader.core.model.order.ModelCartRow;
import com.np.ImageUploader.core.model.order.ModelCustomer;
import com.np.ImageUploader.core.model.order.ModelOrderCollection;
import com.renrolor.db.JdbcConnect;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.EventListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PanelShopcartSub extends JPanel {

	private static Logger log = LogManager.getLogger();

	private static final long serialVersionUID = -8951743790438055280L;
	private JTable tablecart;
	/**
	 * Column order here fixes the model indexes used elsewhere: 1 is the text, 4 the delete
	 * checkbox, 5 to 7 the ids read on click.
	 */
	private String[] tablecart_header = new String[] { "Anzahl", "Produkt",
			"Einzelpreis", "Gesamtpreis", "Löschen", "GroupId", "ProdId", "ParentGid" };

	private JScrollPane scrollPane;

	/**
	 * The selection fields keep the ids of the most recently released-on row, -1 until the first
	 * click; they are not cleared when the table is refilled.
	 */
	private int productGroupIdSelected = -1;
	private int parentProductGroupIdSelected = -1;
	private int productIdSelected = -1;
	private String itemTxtSelected = "";

	public int getSelectedProductGroupId() {
		return productGroupIdSelected;
	}

	public int getSelectedProductId() {
		return productIdSelected;
	}

	public String getSelectedLineItemText() {
		return itemTxtSelected;
	}

	private void setSelectedProductGroupId(int productGroupId) {
		this.productGroupIdSelected = productGroupId;
	}

	private void setSelectedProductId(int productId) {
		this.productIdSelected = productId;
	}

	private void setSelectedItemText(String txt) {
		this.itemTxtSelected = txt;
	}

	/**
	 * Action commands of the events sent to the listener; the listener tells the user's actions
	 * apart by these strings.
	 */
	public static final String ACTION_SHOW_SELECTPIC = "ACTION_SHOW_SELECTPIC";
	public static final String ACTION_CART_DEL = "ACTION_CART_DEL";
	public static final String ACTION_VOUCHER = "ACTION_VOUCHER";

	private JLabel lblTxtPorto;
	private JLabel lblTxtSubtotal;
	private JLabel lblPriceSubtotal;
	private JLabel lblPricePostage;
	private JLabel lblTxtTotal;
	private JLabel lblPriceTotal;
	private JTextField txtVoucherCode;
	private JButton btnVoucherRedeem;
	private boolean showPaymentRow;

	
	/**
	 * The listener must implement ActionListener when not null, since it is cast to that type;
	 * with null, neither the voucher button nor the table reacts.
	 */
	public PanelShopcartSub(EventListener listener, boolean showVoucherBox, boolean showPaymentRow) {
		// Absolute layout, so every child below is placed by its own setBounds call.
		setLayout(null);
		
		this.showPaymentRow = showPaymentRow;
		
		scrollPane = new JScrollPane();
		scrollPane.setBounds(0, 0, 660, 195);
		add(scrollPane);

		tablecart = new JTable(
				new DefaultTableModel(null, tablecart_header) {
					
					private static final long serialVersionUID = 2782590312713676322L;

					// Boolean for column 4 makes the table draw and edit that cell as a checkbox;
					// the Integer id columns are unboxed by cast on click.
					Class[] columnTypes = new Class[] { Integer.class,
							String.class, String.class, String.class,
							Boolean.class, Integer.class, Integer.class, Integer.class };

					public Class getColumnClass(int columnIndex) {
						return columnTypes[columnIndex];
					}

					// Only the delete checkbox column can be edited, so a click there toggles its
					// value in the model.
					boolean[] columnEditables = new boolean[] { false, false,
							false, false, true, false, false, false};

					public boolean isCellEditable(int row, int column) {
						return columnEditables[column];
					}
				});

		DefaultTableCellRenderer rendererCenter = new DefaultTableCellRenderer();
		rendererCenter.setHorizontalAlignment(SwingConstants.CENTER);
		DefaultTableCellRenderer rendererRight = new DefaultTableCellRenderer();
		rendererRight.setHorizontalAlignment(SwingConstants.RIGHT);

		tablecart.getColumn(tablecart_header[0]).setCellRenderer(
				rendererCenter);
		tablecart.getColumn(tablecart_header[2]).setCellRenderer(
				rendererRight);
		tablecart.getColumn(tablecart_header[3]).setCellRenderer(
				rendererRight);
		tablecart.getColumn(tablecart_header[1])
				.setPreferredWidth(300);
		tablecart.getColumn(tablecart_header[4])
				.setPreferredWidth(40);
		
		// Min and max width 0 hide the three id columns while keeping their values in the model
		// for the click handler.
		tablecart.getColumn(tablecart_header[5])
		.setMinWidth(0);

		tablecart.getColumn(tablecart_header[5])
		.setMaxWidth(0);

		tablecart.getColumn(tablecart_header[6])
		.setMinWidth(0);

		tablecart.getColumn(tablecart_header[6])
		.setMaxWidth(0);

		tablecart.getColumn(tablecart_header[7])
		.setMinWidth(0);

		tablecart.getColumn(tablecart_header[7])
		.setMaxWidth(0);

		tablecart.setSize(new Dimension(200, 100));
		tablecart.setShowVerticalLines(false);
		tablecart.setCellSelectionEnabled(true);

		scrollPane.setViewportView(tablecart);

		lblTxtPorto = new JLabel("Porto- und Versandkosten");
		lblTxtPorto.setBounds(303, 219, 187, 14);
		add(lblTxtPorto);

		lblTxtSubtotal = new JLabel("Zwischensumme");
		lblTxtSubtotal.setBounds(303, 202, 187, 14);
		add(lblTxtSubtotal);

		lblPriceSubtotal = new JLabel("");
		lblPriceSubtotal.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPriceSubtotal.setBounds(496, 202, 120, 14);
		add(lblPriceSubtotal);

		lblPricePostage = new JLabel("");
		lblPricePostage.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPricePostage.setBounds(496, 219, 120, 14);
		add(lblPricePostage);

		lblTxtTotal = new JLabel("Gesamtsumme");
		lblTxtTotal.setFont(new Font("Tahoma", Font.BOLD, 12));
		lblTxtTotal.setBounds(303, 236, 187, 14);
		add(lblTxtTotal);

		lblPriceTotal = new JLabel("");
		lblPriceTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPriceTotal.setFont(new Font("Tahoma", Font.BOLD, 12));
		lblPriceTotal.setBounds(496, 236, 120, 14);
		add(lblPriceTotal);

		// The button and field are created even when the voucher box is hidden, so getVoucherCode
		// and setVoucherCode still work on a blank field.
		btnVoucherRedeem = new JButton("Gutschein einlösen");
		txtVoucherCode = new JTextField();
		if (showVoucherBox) {
			btnVoucherRedeem.setBounds(10, 266, 145, 23);
			add(btnVoucherRedeem);

			txtVoucherCode.setBounds(10, 240, 145, 20);
			txtVoucherCode.setColumns(10);
			add(txtVoucherCode);

			JLabel lblVoucher = new JLabel("Sie haben einen Gutschein?");
			lblVoucher.setFont(new Font("Tahoma", Font.PLAIN, 12));
			lblVoucher.setBounds(10, 220, 180, 14);
			add(lblVoucher);
		}

		addListeners(listener);

	}

	public void showCart(JdbcConnect conn, ModelOrderCollection orderCollection,
			ModelCustomer cust) {

		DefaultTableModel model = (DefaultTableModel) tablecart.getModel();

		// Cart totals and rows are computed by ModelCart; the panel only formats them, and
		// showPaymentRow decides whether that model includes a payment row.
		ModelCart cart = new ModelCart(conn, orderCollection, cust, this.showPaymentRow);

		// Clearing the rows first makes repeated calls replace the table rather than append to it;
		// each new row starts with its delete box unticked.
		model.setRowCount(0);
		for (ModelCartRow row : cart.getRows().values()) {
			model.addRow(new Object[] { row.getCount(), row.getDescription(),
					formatCurrency(row.getUnitprice()),
					formatCurrency(row.getRowTotal()),
					false, row.getProductGroupId(), row.getProductId(), row.getParentProductGroupId() });
		}
		
		lblPriceSubtotal.setText(formatCurrency(cart.getSubtotalAmount()));
		lblPricePostage.setText(formatCurrency(cart.getPostageAmount()));
		lblPriceTotal.setText(formatCurrency(cart.getTotalAmount()));

	}

	/**
	 * The pattern keeps two decimals and groups thousands with the default locale's symbols, e.g.
	 * 1234.5 becomes "1,234.50 EUR" in a locale using comma grouping and a dot decimal.
	 */
	private String formatCurrency(double price) {

		DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
		return decimalFormat.format(price) + " EUR";
	}

	private void addListeners(EventListener listener) {

		if (listener != null) {
			PanelShopcartSub cartref = this;
			Component comp = this;
			btnVoucherRedeem.setActionCommand(ACTION_VOUCHER);
			// The client property lets the listener reach this panel from the button that fired
			// the event, e.g. to read the voucher code.
			btnVoucherRedeem.putClientProperty("PanelShopcartSub", this);
			btnVoucherRedeem
					.addActionListener((java.awt.event.ActionListener) listener);

			tablecart.addMouseListener(new MouseAdapter() {

				// On confirm, fires ACTION_CART_DEL; the listener then uses the selection getters
				// to find what to delete, since nProductId is not passed on.
				public void delProductId(int nProductId, final int row) {
					JDialog.setDefaultLookAndFeelDecorated(true);
					int response = JOptionPane.showConfirmDialog(comp,
							"Möchten Sie die Bilder löschen?", "Löschen",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE);

					if (response == JOptionPane.YES_OPTION) {
						ActionEvent event = new ActionEvent(cartref,
								ActionEvent.ACTION_FIRST, ACTION_CART_DEL);
						((ActionListener) listener).actionPerformed(event);
					} else {
						// uncheck the delete box after the dialog has closed
						java.awt.event.ActionListener taskPerformer = new java.awt.event.ActionListener() {

							public void actionPerformed(ActionEvent evt) {
								tablecart.setValueAt(false, row, 4);
							}
						};

						// A single-shot Swing timer runs the reset once, 200 ms later, on the
						// event thread.
						Timer timer = new Timer(200, taskPerformer);
						timer.setRepeats(false);
						timer.start();

					}
				}

				public void mouseReleased(MouseEvent e) {

					int row;
					int col;

					if (e.getClickCount() >= 1) {

						row = tablecart.rowAtPoint(e.getPoint());
						col = tablecart.columnAtPoint(e.getPoint());

						// Clicks outside any row or column return -1 and are ignored.
						if (row >= 0 && col >= 0) {

							// All four selection values are stored before the id check, so rows
							// with -1 ids still overwrite the previous selection.
							setSelectedProductGroupId((Integer)(tablecart.getValueAt(row, 5)));
							setSelectedParentProductGroupId((Integer)(tablecart.getValueAt(row, 7)));
							setSelectedProductId((Integer)(tablecart.getValueAt(row,6)));
							setSelectedItemText((String)(tablecart.getValueAt(row,1)));

							log.trace("prd grp id = " + getSelectedProductGroupId());
							log.trace("prd id = " + getSelectedProductId());

							// Rows whose group or product id is -1 cannot be shown or deleted; for
							// them the delete box is forced back to false.
							if (getSelectedProductGroupId() != -1 && getSelectedProductId() != -1) {

								if (e.getClickCount() == 2) {
									ActionEvent event = new ActionEvent(
											cartref,
											ActionEvent.ACTION_FIRST,
											ACTION_SHOW_SELECTPIC);
									((ActionListener) listener)
											.actionPerformed(event);
								}

								if (e.getClickCount() == 1) {

									// Delete is asked only when the click lands on column 4 and
									// the checkbox reads true at release, so unticking a box does
									// not trigger it.
									if (col == 4) {
										if ((Boolean) tablecart.getValueAt(
												row, 4)) {
											delProductId(
													getSelectedProductId(), row);
										}
									}

								}
							} else {
								tablecart.setValueAt(false, row, 4);
							}
						}
					}

				}
			});

		}

	}
	
	public int getSelectedParentGroupId() {
		return parentProductGroupIdSelected;
	}
	
	public void setSelectedParentProductGroupId(int parentProductGroupIdSelected) {
		this.parentProductGroupIdSelected = parentProductGroupIdSelected;
	}
	
	public int getRowCount() {
		return tablecart.getRowCount();
	}

	/**
	 * Normalises the entered code, e.g. " abc12 " becomes "ABC12", and writes it back so the field
	 * shows the same value the caller receives.
	 */
	public String getVoucherCode() {
		String code = txtVoucherCode.getText();
		if (code == null) code = "";
		code = code.trim().toUpperCase();
		setVoucherCode(code);
		return code;
	}

	public void setVoucherCode(String code) {
		txtVoucherCode.setText(code);
	}

}
