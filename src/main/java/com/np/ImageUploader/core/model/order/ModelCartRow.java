/*
 * Represents one cart line: a count, a unit price and a stored total equal to unit price times
 * count, plus descriptive text and product, group and surface ids. Rows are built from fixed
 * values, from a product priced for a count, or from pictures. Picture rows can absorb further
 * pictures with add. Each set call adds its count to the running count rather than replacing it,
 * and every price change recomputes the total from the current count.
 */
package com.np.ImageUploader.core.model.order;

import com.np.ImageUploader.core.model.masterdata.ModelProduct;
import com.np.ImageUploader.core.model.masterdata.ModelProductPrice;
import com.renrolor.db.JdbcConnect;
import com.renrolor.libraries.TxtNumUtilities;

import java.io.Serializable;

public class ModelCartRow implements Serializable {
	private static final long serialVersionUID = -5251477703691989930L;
	
	private int count = 0;
	private int productGroupId = -1;
	private ModelProduct product = null;
	private int productId = -1;
	private int parentProductGroupId = -1;
	private String description;
	private String shortDescription;
	private double unitPrice = 0d;
	private double totalAmount = 0d;
	private int surfaceProductId = -1;

	public ModelCartRow(int count, String description, String shortDescription, double unitPrice, int productGroupId,
			int productId, int surfaceProductId) {
		set(count, description, shortDescription, unitPrice, productGroupId, productId, surfaceProductId);
	}

	/**
	 * The count starts at zero, so set leaves it equal to the given count; a null surface gives a
	 * surface id of -1.
	 */
	public ModelCartRow(JdbcConnect conn, int count, ModelProduct prod, int parentProductGroupId,
			ModelProduct surface) {
		this.product = prod;
		int surfaceId = -1;
		if (surface != null) {
			surfaceId = surface.getProductId();
		}
		ModelProductPrice price = prod.getProductPrice(conn, count);
		set(count, prod.getDescription(), prod.getShortDescription(), price.getPrice(), prod.getProductGroupId(),
				prod.getProductId(), parentProductGroupId, surfaceId);
	}

	/**
	 * A picture row starts empty and takes its count, text and price from the first picture.
	 */
	public ModelCartRow(JdbcConnect conn, ModelPicture pic) {
		add(conn, pic);
	}

	public void set(int count, String description, String shortDescription, double unitPrice, int productGroupId,
			int productId, int surfaceId) {
		set(count, description, shortDescription, unitPrice, productGroupId, productId, -1, surfaceId);
	}

	public void set(int count, String description, String shortDescription, double unitPrice, int productGroupId,
			int productId, int parentProductGroupId, int surfaceProductId) {
		this.description = description;
		this.shortDescription = shortDescription;
		this.productGroupId = productGroupId;
		this.productId = productId;
		this.parentProductGroupId = parentProductGroupId;
		this.surfaceProductId = surfaceProductId;
		// Accumulates: a row holding 3 that receives set(2, ...) now holds 5.
		this.count += count;

		setUnitPrice(unitPrice);
	}

	private void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
		// The total uses the count already updated by set, so callers must change the count before
		// the price.
		totalAmount = this.unitPrice * this.count;
	}

	public int getCount() {
		return this.count;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public String getDescription() {
		return description;
	}

	public double getRowTotal() {
		return TxtNumUtilities.roundDigits(totalAmount);
	}

	public double getUnitprice() {
		return unitPrice;
	}

	public int getProductGroupId() {
		return productGroupId;
	}

	public int getProductId() {
		return productId;
	}

	/**
	 * Adds the picture's count, then prices the row for its new total count. Example: 3 pictures
	 * and then 2 more with the same text gives a count of 5, priced at getUnitPrice(conn, 5) times
	 * 5. Text and ids come from the latest picture, and the parent group resets to -1. The -1
	 * price passed to set is replaced at once by setUnitPrice.
	 */
	public void add(JdbcConnect conn, ModelPicture pic) {
		this.product = pic.getProduct();
		this.set(pic.getCount(), pic.getInvoiceLineItemText(), pic.getProduct().getShortDescription(), -1,
				pic.getProduct().getProductGroupId(), pic.getProduct().getProductId(), pic.getSurface().getProductId());
		setUnitPrice(pic.getUnitPrice(conn, count));
	}

	public int getParentProductGroupId() {
		return parentProductGroupId;
	}

	public int getSurfaceProductId() {
		return surfaceProductId;
	}
}
