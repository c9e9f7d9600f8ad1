/*
 * Holds a customer id, an email and one customer address. All three can be loaded from the same
 * flat JSON object, with the address part delegated to ModelAddress.setFromJson.
 */
package com.np.ImageUploader.core.model.order;

import com.google.gson.JsonObject;
import com.np.ImageUploader.core.model.ModelBase;
import com.renrolor.libraries.JsonUtilities;

import java.io.Serializable;

public class ModelCustomer implements ModelBase, Serializable {
	private static final long serialVersionUID = 2647443719436223715L;

	private int customerId = -1;
	private String email = "";
	private ModelAddress addressCust = new ModelAddress();
	
	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public ModelAddress getAddressCust() {
		return addressCust;
	}

	public void setAddressCust(ModelAddress addressCust) {
		this.addressCust = addressCust;
	}

	/**
	 * Reads the id (fallback -1) and the email, then passes the same object to the current
	 * address, which reads its own keys from it.
	 */
	public void setFromJson(JsonObject json) {
		setCustomerId(JsonUtilities.getJsonElementIntNull(json.get("nCustomerId"), -1));
		setEmail(JsonUtilities.getJsonElementStringNull(json.get("sEmail"), ""));
		addressCust.setFromJson(json);
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
