/*
 * Models a product group read from JSON, with its id and name, a main-group flag, a free-postage
 * threshold, display flags, border trimming amounts and domestic and foreign postage costs.
 * setFromJson maps the snake_case photogroup keys onto the fields through the setters, so setter
 * rules such as the free-postage replacement also apply to JSON input. The boolean overload of
 * getPostageCosts picks between the two postage fields, and toString gives a short id and name
 * label.
 */
package com.np.ImageUploader.core.model.masterdata;

import com.google.gson.JsonObject;
import com.np.ImageUploader.core.model.ModelBase;

import static com.renrolor.libraries.JsonUtilities.getJsonElementBoolean01Null;
import static com.renrolor.libraries.JsonUtilities.getJsonElementDoubleNull;
import static com.renrolor.libraries.JsonUtilities.getJsonElementIntNull;
import static com.renrolor.libraries.JsonUtilities.getJsonElementStringNull;

import java.io.Serializable;

public class ModelProductGroup implements ModelBase, Serializable {
	private static final long serialVersionUID = 860714443378143097L;

	private int productGroupId;

	private String productGroupName;
	/**
	 * The field carries an "is" prefix, so its accessors are isMainProductGroup and
	 * setMainProductGroup.
	 */
	private boolean isMainProductGroup;

	/**
	 * Never holds 0 once set through setFreePostageBorder, because 0 is swapped for 1999999 there.
	 */
	private int freePostageBorder;

	private boolean showIccOption;
	private boolean showSingleInvoicePos;
	// TRIMMING OF REL. OR ABS. IMAGE VALUES FROM EACH BORDER:
	private int borderTrimmingMm;
	private double borderTrimmingPct;
	private double postageCosts;
	private double postageCostsAbroad;

	public double getPostageCosts() {
		return this.postageCosts;
	}

	public double getPostageCostsAbroad() {
		return this.postageCostsAbroad;
	}

	/**
	 * A true argument returns the domestic postageCosts and false returns postageCostsAbroad; for
	 * example, with 4.9 and 12.5 stored, getPostageCosts(false) gives 12.5.
	 */
	public double getPostageCosts(boolean isDeliveryGermany) {
		return (isDeliveryGermany ? this.postageCosts : this.postageCostsAbroad);
	}

	public void setPostageCosts(double postageCosts) {
		this.postageCosts = postageCosts;
	}

	public void setPostageCostsAbroad(double postageCosts) {
		this.postageCostsAbroad = postageCosts;
	}

	/**
	 * Sets only the id, name and main flag; postage, trimming and display fields keep their
	 * current values.
	 */
	public void set(int productGroupId, String productGroupName, boolean isMainProductGroup) {
		this.productGroupId = productGroupId;
		this.productGroupName = productGroupName;
		this.isMainProductGroup = isMainProductGroup;
	}

	public int getProductGroupId() {
		return this.productGroupId;
	}

	public void setProductGroupId(int productGroupId) {
		this.productGroupId = productGroupId;
	}

	public String getProductGroupName() {
		return this.productGroupName;
	}

	public void setProductGroupName(String productGroupName) {
		this.productGroupName = productGroupName;
	}

	public boolean isMainProductGroup() {
		return this.isMainProductGroup;
	}

	public void setMainProductGroup(boolean isMainProductGroup) {
		this.isMainProductGroup = isMainProductGroup;
	}

	/**
	 * An id of 3 and the name "Posters" give "3 - Posters"; a null name prints as "null".
	 */
	@Override
	public String toString() {
		return this.getProductGroupId() + " - " + this.getProductGroupName();
	}

	/**
	 * Missing numeric keys fall back to 0 and missing flags fall back to false, except the id,
	 * which falls back to -1. The flag helpers are the 01 variants, so the JSON is expected to
	 * carry those flags in a 0 or 1 form. Because free_postage_border goes through its setter, a
	 * missing or zero value ends up stored as 1999999.
	 */
	@Override
	public void setFromJson(JsonObject jsonObject) {
		this.setProductGroupId(getJsonElementIntNull(jsonObject.get("photogroup_id"), -1));
		this.setProductGroupName(getJsonElementStringNull(jsonObject.get("photogroup_name"), ""));
		this.setFreePostageBorder(getJsonElementIntNull(jsonObject.get("free_postage_border"), 0));
		this.setBorderTrimmingMm(getJsonElementIntNull(jsonObject.get("border_trimming_mm"), 0));
		this.setBorderTrimmingPct(getJsonElementDoubleNull(jsonObject.get("border_trimming_pct"), 0));
		this.setMainProductGroup(getJsonElementBoolean01Null(jsonObject.get("is_main_photogroup"), false));
		this.setShowIccOption(getJsonElementBoolean01Null(jsonObject.get("show_icc_option"), false));
		this.setShowSingleInvoicePos(getJsonElementBoolean01Null(jsonObject.get("show_single_invoice_pos"), false));
		this.setPostageCosts(getJsonElementDoubleNull(jsonObject.get("postage_costs"), 0));
		this.setPostageCostsAbroad(getJsonElementDoubleNull(jsonObject.get("postage_costs_abroad"), 0));

	}

	public boolean isShowSingleInvoicePos() {
		return this.showSingleInvoicePos;
	}

	public void setShowSingleInvoicePos(boolean showSingleInvoicePos) {
		this.showSingleInvoicePos = showSingleInvoicePos;
	}

	public int getFreePostageBorder() {
		return this.freePostageBorder;
	}

	// A border of 0 means no free postage, so it is replaced by an unreachable value
	public void setFreePostageBorder(int freePostageBorder) {
		// Only an exact 0 is replaced; for example, 50 is stored as 50 and a negative value is
		// kept as given.
		if (freePostageBorder == 0) {
			this.freePostageBorder = 1999999;
		} else {
			this.freePostageBorder = freePostageBorder;
		}
	}

	public boolean isShowIccOption() {
		return this.showIccOption;
	}

	public void setShowIccOption(boolean showIccOption) {
		this.showIccOption = showIccOption;
	}

	public int getBorderTrimmingMm() {
		return this.borderTrimmingMm;
	}

	public void setBorderTrimmingMm(int borderTrimmingMm) {
		this.borderTrimmingMm = borderTrimmingMm;
	}

	public double getBorderTrimmingPct() {
		return this.borderTrimmingPct;
	}

	public void setBorderTrimmingPct(double borderTrimmingPct) {
		this.borderTrimmingPct = borderTrimmingPct;
	}
}
