/*
 * Holds one product's master data. setFromJson fills the plain fields from a JSON object whose
 * keys are snake_case names, and the getters return those values, giving empty strings in place of
 * null descriptions. Two loader methods fetch the related price and product group through
 * persistence classes on a connection the caller supplies, and they keep each result in an
 * instance field. The postage methods read their values from the product group, so each of them
 * goes through the group loader first.
 */
package com.np.ImageUploader.core.model.masterdata;

import com.google.gson.JsonObject;
import com.np.ImageUploader.core.model.ModelBase;
import com.np.ImageUploader.core.persistence.PersistProductGroup;
import com.np.ImageUploader.core.persistence.PersistProductPrice;
import com.renrolor.db.JdbcConnect;

import static com.renrolor.libraries.JsonUtilities.getJsonElementBoolean01Null;
import static com.renrolor.libraries.JsonUtilities.getJsonElementDoubleNull;
import static com.renrolor.libraries.JsonUtilities.getJsonElementIntNull;
import static com.renrolor.libraries.JsonUtilities.getJsonElementStringNull;

import java.io.Serializable;

public class ModelProduct implements ModelBase, Serializable {
	/**
	 * A fixed serialVersionUID means serialized instances can be read back only by a class that
	 * declares this same value.
	 */
	private static final long serialVersionUID = -4413005954903562733L;

	private int productId;
	private String description;
	private String productCategory;
	private String shortDescription;
	private int productGroupId;

	private double formatHeight;
	private double formatWidth;
	private boolean isStd;
	private boolean isActive;
	private String priceType;
	// Order as you would list normally
	private int sortOrder;
	private int postOrderMaxPictureLengthPx;
	/**
	 * Starts at 100 rather than 0. setFromJson also passes 100 as the fallback for this key,
	 * unlike the 0 it passes for the other numeric keys.
	 */
	private int postOrderJpegCompressionRatePct = 100;

	/**
	 * Set by the loader methods further down, so both fields stay null on a new object until
	 * getProductPrice or getProductGroup has run.
	 */
	private ModelProductPrice productPrice;
	private ModelProductGroup productGroup;

	@Override
	public String toString() {
		// Reads isActive straight from the field. For example, id 12 with description "A4" gives
		// "12 - A4 - active = true".
		return this.getProductId() + " - " + this.getDescription() + " - active = " + this.isActive;
	}

	@Override
	public void setFromJson(JsonObject jsonObject) {
		// The product id comes from the photo_id key and the group id from pricegroup, so the JSON
		// key names differ from the field names; keep both in step when renaming.
		this.setProductId(getJsonElementIntNull(jsonObject.get("photo_id"), 0));
		this.setDescription(getJsonElementStringNull(jsonObject.get("description"), ""));
		this.setProductGroupId(getJsonElementIntNull(jsonObject.get("pricegroup"), 0));
		this.setProductCategory(getJsonElementStringNull(jsonObject.get("product_category"), ""));
		this.setFormatHeight(getJsonElementDoubleNull(jsonObject.get("height"), 0));
		this.setFormatWidth(getJsonElementDoubleNull(jsonObject.get("width"), 0));
		// std and is_active are read with the 0/1 boolean helper, with false passed as the
		// fallback.
		this.setStd(getJsonElementBoolean01Null(jsonObject.get("std"), false));
		this.setActive(getJsonElementBoolean01Null(jsonObject.get("is_active"), false));
		this.setPriceType(getJsonElementStringNull(jsonObject.get("price_type"), ""));
		this.setSortOrder(getJsonElementIntNull(jsonObject.get("sort_order"), 0));
		this.setPostOrderMaxPictureLengthPx(
				getJsonElementIntNull(jsonObject.get("post_order_max_picture_length_px"), 0));
		this.setPostOrderJpegCompressionRatePct(
				getJsonElementIntNull(jsonObject.get("post_order_jpeg_compression_rate_pct"), 100));
		// The short description is stored through setProductShortDescription, whose name does not
		// mirror its getter getShortDescription.
		this.setProductShortDescription(getJsonElementStringNull(jsonObject.get("product_short_description"), ""));
	}

	public int getProductId() {
		return this.productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getDescription() {
		// A null description comes back as an empty string, so callers and toString can
		// concatenate it without a null check.
		return (this.description == null ? "" : this.description);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProductCategory() {
		return this.productCategory;
	}

	public void setProductCategory(String productCategory) {
		this.productCategory = productCategory;
	}

	public double getFormatHeight() {
		return this.formatHeight;
	}

	public void setFormatHeight(double formatHeight) {
		this.formatHeight = formatHeight;
	}

	public double getFormatWidth() {
		return this.formatWidth;
	}

	public void setFormatWidth(double formatWidth) {
		this.formatWidth = formatWidth;
	}

	public boolean isStd() {
		return this.isStd;
	}

	public void setStd(boolean isStd) {
		this.isStd = isStd;
	}

	public String getPriceType() {
		return this.priceType;
	}

	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}

	public boolean isActive() {
		return this.isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public int getSortOrder() {
		return this.sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getPostOrderMaxPictureLengthPx() {
		return this.postOrderMaxPictureLengthPx;
	}

	public void setPostOrderMaxPictureLengthPx(int postOrderMaxPictureLengthPx) {
		this.postOrderMaxPictureLengthPx = postOrderMaxPictureLengthPx;
	}

	public int getPostOrderJpegCompressionRatePct() {
		return this.postOrderJpegCompressionRatePct;
	}

	public void setPostOrderJpegCompressionRatePct(int postOrderJpegCompressionRatePct) {
		this.postOrderJpegCompressionRatePct = postOrderJpegCompressionRatePct;
	}

	public String getShortDescription() {
		return (this.shortDescription == null ? "" : this.shortDescription);
	}

	public void setProductShortDescription(String productShortDescription) {
		this.shortDescription = productShortDescription;
	}

	public int getProductGroupId() {
		return this.productGroupId;
	}

	public void setProductGroupId(int productGroupId) {
		this.productGroupId = productGroupId;
	}

	/************************************************************************
	 * The following methods are not part of the bean / not part of the DAO-layer, is
	 * rather syntactical from here.
	 */

	public ModelProductPrice getProductPrice(JdbcConnect conn, int count) {
		if (this.productPrice != null) {

		}

		// Builds a new PersistProductPrice on the caller's connection. The price loaded for this
		// product id and count then replaces whatever the field held.
		PersistProductPrice pprice = new PersistProductPrice(conn);
		this.productPrice = pprice.load(this.getProductId(), count);

		return this.productPrice;
	}

	public ModelProductGroup getProductGroup(JdbcConnect conn) {
		if (this.productGroup != null) {

		}

		PersistProductGroup pgroup = new PersistProductGroup(conn);
		// Loads by productGroupId, not productId, so setProductGroupId or setFromJson must have
		// run first for the group to match this product.
		this.productGroup = pgroup.load(this.getProductGroupId());

		return this.productGroup;
	}

	public double getPostageCosts(JdbcConnect conn, boolean isDeliveryGermany) {
		// Delegates to the group, so every postage lookup first runs getProductGroup and its load
		// on conn; the delivery flag is passed through unchanged.
		return getProductGroup(conn).getPostageCosts(isDeliveryGermany);
	}

	public double getFreePostageBorder(JdbcConnect conn) {
		// Also goes through getProductGroup, so it needs the same working connection and a group
		// id that is already set.
		return getProductGroup(conn).getFreePostageBorder();
	}

	// NOTPERSISTED END

}
