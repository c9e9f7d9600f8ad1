/*
 * Builds the priced line items and the cumulative amounts of a shopping cart from an order
 * collection. set walks every picture order, merges its in-cart pictures into rows keyed by
 * invoice line text, adds per-order extra positions and collection-level service rows, then adds
 * payment discount and voucher rows. Subtotal, postage, total, net and VAT are stored in fields
 * and only change when set runs again. Rows live in an insertion-ordered map, so the display order
 * follows the order in which set adds them.
 */
package com.np.ImageUploader.core.model.order;

import com.np.ImageUploader.core.controller.ControllerPayment;
import com.np.ImageUploader.core.model.masterdata.ModelProduct;
import com.np.ImageUploader.core.model.masterdata.ModelProductPrice;
import com.np.ImageUploader.core.persistence.PersistProduct;
import com.renrolor.db.JdbcConnect;
import com.renrolor.libraries.TxtNumUtilities;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Vector;

public class ModelCart implements Serializable {
	private static final long serialVersionUID = 4427183394975528229L;

	/**
	 * Keyed by display text; putting an existing key replaces that row, so identical descriptions
	 * collapse into one row.
	 */
	private LinkedHashMap<String, ModelCartRow> rowsProducts = new LinkedHashMap<String, ModelCartRow>();

	// cumulative values:
	private double subtotalAmount;
	private double postageAmount;
	private double totalAmount;
	private double netAmount;
	private double vatAmount;
	/**
	 * Starts at 16 in set and is then replaced by the last positive VAT rate seen on any picture.
	 */
	private double cartVatRate;

	/**
	 * Returns the live map, so callers that change it change the cart, but the stored amounts are
	 * not recomputed.
	 */
	public LinkedHashMap<String, ModelCartRow> getRows() {
		return this.rowsProducts;
	}

	public ModelCart() {
		
	}

	public ModelCart(JdbcConnect conn, ModelOrderCollection coll, ModelCustomer cust, boolean showPaymentRow) {
		set(conn, coll, cust, showPaymentRow);
	}

	/**
	 * The rows map is not cleared here; rows from an earlier call stay, and matching keys are
	 * merged or replaced.
	 */
	public void set(JdbcConnect conn, ModelOrderCollection coll, ModelCustomer cust, boolean showPaymentRow) {
		Vector<ModelOrder> orders = coll.getOrders();

		this.cartVatRate = 16d;
		ModelCartRow row = null;

		for (ModelOrder order : orders) {
			if (order.getClass() == ModelOrderPicture.class) {
				ModelOrderPicture orderPic = (ModelOrderPicture)order;
				int countPicsInOrder = 0;
				for (ModelPicture pic : orderPic.getPictures()) {
					ModelProductPrice pp = pic.getProductPrice(conn, pic.getCount());
					if (pp != null) {
						// The VAT rate is read for every picture, including pictures not in the
						// shop cart, before the cart check below.
						double tmpVatRate = pp.getVatRate(); 
						if (tmpVatRate > 0) {
							this.cartVatRate = tmpVatRate;
						}
					}
					if (pic.isInShopCart() && pic.getProduct()!= null) {
						// Pictures sharing the same line item text are merged into one row whose
						// count grows with each picture.
						String key = pic.getInvoiceLineItemText();
						if (this.rowsProducts.containsKey(key)) {
							row = this.rowsProducts.get(key);
							row.add(conn, pic);
						} else {
							row = new ModelCartRow(conn, pic);
							this.rowsProducts.put(key, row);
						}
						countPicsInOrder++;
					}
				}
				// The extra positions are added at most once per order, and only if at least one
				// of its pictures reached the cart.
				if (countPicsInOrder > 0) {
					if (orderPic.isDsc()) {
						addCustomPosition(conn, 50, order.getProductGroupId()); 
					}
					if (orderPic.isIcc()) {
						addCustomPosition(conn, 20, order.getProductGroupId());
					}
					if (orderPic.hasSchmuckrand()) {
						addCustomPosition(conn, 52, order.getProductGroupId());
					}
				}
			}
		}

		if (showPaymentRow && coll.getPayment().isPaymentPaypalSelected()) {
			String key = "PayPal-Zahlung";
			row = new ModelCartRow(1, key, "", 0d, -1, -1, -1);
			this.rowsProducts.put(key, row);
		}

		if (coll.isNeutralDelivery()) {
			addRowsByProductId(conn, 1, 9171, -1, false);
		}
		if (coll.isExpressDelivery1()) {
			addRowsByProductId(conn, 1, 9029, -1, false);
		}
		if (coll.isExpressDelivery2()) {
			addRowsByProductId(conn, 1, 540, -1, false);
		}
		if (coll.isExpressProduction()) {
			addRowsByProductId(conn, 1, 9201, -1, false);
		}
		// This first subtotal covers the product and service rows only, so the prepaid discount
		// below is not based on itself or on the voucher.
		subtotalAmount = calcSubtotal();

		postageAmount = coll.getPostageAmount();

		if (coll.getPayment().isPaymentPrepaidSelected()) {
			String skontoPctTxt = ControllerPayment.getSkontoPrepaidPctAsString();
			String key = "Skontoabzug "+skontoPctTxt+"%";
			Double skontoPct = ControllerPayment.getSkontoPrepaidPct();
			// Example: subtotal 100.00, postage 5.00, percentage 2 gives Math.round(105 * 2) =
			// 210, so the row amount is -2.10.
			double skontoAmount = - Math.round((subtotalAmount + postageAmount) * skontoPct.doubleValue()) / 100d;
			row = new ModelCartRow(1, key, "", skontoAmount, -1, -1, -1);
			this.rowsProducts.put(key, row);
		}

		ModelVoucher voucher = coll.getVoucher();
		if (voucher.isValid()) {
			double discount = voucher.calculateDiscount(conn, this.postageAmount, this.getRows());
			addRowCustom("voucher", new ModelCartRow(1, "Gutschein " + voucher.getVoucherCode(), "", discount, 17, -1, -1));
			// Postage is read again so the stored value reflects the collection after
			// calculateDiscount has run.
			postageAmount = coll.getPostageAmount();
		}

		// Recomputed so the subtotal now includes the discount and voucher rows.
		subtotalAmount = calcSubtotal();

		totalAmount = this.subtotalAmount + this.postageAmount;
		// A discount larger than the goods and postage clamps the total to zero, which also makes
		// net and VAT zero.
		if (totalAmount < 0) {
			totalAmount = 0d;
		}
		// Net is taken out of the gross total. Example: total 119.00 at rate 19 gives 119 / 1.19 =
		// 100.00 net and 19.00 VAT.
		netAmount = TxtNumUtilities.roundDigits(totalAmount / (1 + getCartVatRate() / 100d));
		vatAmount = totalAmount - netAmount; 
	}

	/**
	 * Adds one unit of the sub-product for the order's group; a later order with the same
	 * description replaces this row instead of adding a second one.
	 */
	private void addCustomPosition(JdbcConnect conn, int subProductGroupId, int mainProductGroupId) {
		PersistProduct p = new PersistProduct(conn);
		ModelProduct subProd = p.getSubProduct(subProductGroupId, -1, mainProductGroupId, false, true);
		if (subProd != null) {
			String key = subProd.getDescription();
			ModelCartRow row = new ModelCartRow(conn, 1, subProd, mainProductGroupId, null);
			this.rowsProducts.put(key, row);
		}
	}

	/**
	 * Also overwrites the subtotalAmount field with the unrounded sum before returning the rounded
	 * value.
	 */
	private double calcSubtotal() {
		subtotalAmount = 0d;

		for (ModelCartRow row : this.rowsProducts.values()) {
			subtotalAmount += row.getRowTotal();
		}
		return TxtNumUtilities.roundDigits(subtotalAmount);
	}

	private void addRowCustom(String key, ModelCartRow row) {
		this.rowsProducts.put(key, row);
	}

	/**
	 * Prices the product for the given count; in every call from set, withLinkRef is false, so the
	 * row's group id is -1.
	 */
	private void addRowsByProductId(JdbcConnect conn, int count, int productId, int surfaceId, boolean withLinkRef) {
		PersistProduct pp = new PersistProduct(conn);
		ModelProduct p = pp.load(productId);
		if (p != null) {
			int productGroupId;
			if (withLinkRef) {
				productGroupId = p.getProductGroupId();
			} else {
				productGroupId = -1;
			}
			ModelCartRow row = new ModelCartRow(count, p.getDescription(), p.getShortDescription(), p.getProductPrice(conn, count).getPrice(), productGroupId, p.getProductId(), surfaceId);
			this.rowsProducts.put(p.getDescription(), row);
		}
	}

	public double getSubtotalAmount() {
		return subtotalAmount;
	}

	public double getPostageAmount() {
		return postageAmount;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	/**
	 * Double.toString gives no fixed decimals, e.g. 12.5 becomes "12.5".
	 */
	public String getSubtotalAmountTxt() {
		return Double.toString(getSubtotalAmount());
	}

	public String getPostageAmountTxt() {
		return Double.toString(getPostageAmount());
	}

	public String getTotalAmountTxt() {
		return Double.toString(getTotalAmount());
	}

	public double getNetAmount() {
		return this.netAmount;
	}

	public double getVatAmount() {
		return this.vatAmount;
	}

	public double getCartVatRate() {
		return cartVatRate;
	}
}
