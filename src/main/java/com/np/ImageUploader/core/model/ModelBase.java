/*
 * Contract for models that fill their own fields from a Gson JsonObject.
 */
package com.np.ImageUploader.core.model;

import com.google.gson.JsonObject;

public interface ModelBase {
	public void setFromJson(JsonObject jsonObject);
}
