/*
 * Holds one price tier read from JSON: a product id, a minimum count, a price and a VAT rate.
 * setFromJson fills all four from the photo_id, count_min, price and vat_rate keys, with 0 as the
 * fallback for each missing key. toString formats the tier in euros with the rate as a percentage.
 */
package com.np.ImageUploader.core.model.masterdata;

import com.google.gson.JsonObject;
import com.np.ImageUploader.core.model.ModelBase;

import static com.renrolor.libraries.JsonUtilities.getJsonElementDoubleNull;
import static com.renrolor.libraries.JsonUtilities.getJsonElementIntNull;

import java.io.Serializable;

public class ModelProductPrice implements ModelBase, Serializable {
	private static final long serialVersionUID = 3233499630604952237L;

	private int productId;
	private int countMin;
	private double price;
	private double vatRate;

	/**
	 * Starts the rate at -1, so an instance never filled from JSON shows -1; setFromJson replaces
	 * it with the read rate, or with 0 when vat_rate is absent.
	 */
	public ModelProductPrice() {
		this.vatRate = -1;
	}

	public int getCountMin() {
		return this.countMin;
	}

	public void setCountMin(int countMin) {
		this.countMin = countMin;
	}

	public double getPrice() {
		return this.price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * For example, product 7, count 10, price 1.5 and rate 19.0 give "id 7, 10x - 1.5€ - 19.0%";
	 * the rate is printed as stored, with no scaling.
	 */
	@Override
	public String toString() {
		return "id " + this.getProductId() + ", " + this.getCountMin() + "x - " + this.getPrice() + "" + "\u20ac"
				+ " - " + this.getVatRate() + "%";
	}

	@Override
	public void setFromJson(JsonObject jsonObject) {
		this.setProductId(getJsonElementIntNull(jsonObject.get("photo_id"), 0));
		this.setCountMin(getJsonElementIntNull(jsonObject.get("count_min"), 0));
		this.setPrice(getJsonElementDoubleNull(jsonObject.get("price"), 0));
		this.setVatRate(getJsonElementDoubleNull(jsonObject.get("vat_rate"), 0));
	}

	public int getProductId() {
		return this.productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public double getVatRate() {
		return this.vatRate;
	}

	public void setVatRate(double vatRate) {
		this.vatRate = vatRate;
	}
}
