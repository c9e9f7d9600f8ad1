/*
 * Holds one relation record read from JSON: a product id, a type string and a related group id and
 * related product id. setFromJson is the only place that fills all four together, reading
 * photo_id, type, rel_photogroup_id and rel_photo_id. Plain getters and setters expose each field,
 * with no checks on the values.
 */
package com.np.ImageUploader.core.model.masterdata;

import com.google.gson.JsonObject;
import com.np.ImageUploader.core.model.ModelBase;

import static com.renrolor.libraries.JsonUtilities.getJsonElementIntNull;
import static com.renrolor.libraries.JsonUtilities.getJsonElementStringNull;

import java.io.Serializable;

public class ModelProductRel implements ModelBase, Serializable {
	private static final long serialVersionUID = 940711489140866347L;

	private int productId;
	private String type;
	private int relProductGroupId;
	private int relProductId;

	public int getProductId() {
		return this.productId;
	}

	public void setProductId(int value) {
		this.productId = value;
	}

	public int getRelProductGroupId() {
		return this.relProductGroupId;
	}

	public void setRelProductGroupId(int relProductGroupId) {
		this.relProductGroupId = relProductGroupId;
	}

	public int getRelProductId() {
		return this.relProductId;
	}

	public void setRelProductId(int relProductId) {
		this.relProductId = relProductId;
	}

	/**
	 * Any missing id key falls back to -9 and a missing type falls back to "", so a record from
	 * sparse JSON can be recognised by those values. For example, {"photo_id":5,"type":"x"} leaves
	 * both related ids at -9.
	 */
	@Override
	public void setFromJson(JsonObject jsonObject) {
		this.setProductId(getJsonElementIntNull(jsonObject.get("photo_id"), -9));
		this.setType(getJsonElementStringNull(jsonObject.get("type"), ""));
		this.setRelProductGroupId(getJsonElementIntNull(jsonObject.get("rel_photogroup_id"), -9));
		this.setRelProductId(getJsonElementIntNull(jsonObject.get("rel_photo_id"), -9));

	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
