/*
 * Holds one configuration entry read from JSON: an id, a type and name, two keys, a value and a
 * second value string. The private fields are reached through getters and setters. setFromJson
 * fills every field at once through those setters, so any check added to a setter also runs on
 * JSON input.
 */
package com.np.ImageUploader.core.model.masterdata;

import com.google.gson.JsonObject;
import com.np.ImageUploader.core.model.ModelBase;

import static com.renrolor.libraries.JsonUtilities.getJsonElementIntNull;
import static com.renrolor.libraries.JsonUtilities.getJsonElementStringNull;

import java.io.Serializable;

public class ModelConfigVar implements ModelBase, Serializable {
	private static final long serialVersionUID = 940711489140866347L;

	private int configVarId;
	private String configType;
	private String configName;
	private String key1;
	private String key2;
	private String value;
	private String valuePhpEvaluate;

	public int getConfigVarId() {
		return this.configVarId;
	}

	public void setConfigVarId(int value) {
		this.configVarId = value;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValuePhpEvaluate() {
		return this.valuePhpEvaluate;
	}

	public void setValuePhpEvaluate(String value) {
		this.valuePhpEvaluate = value;
	}

	public String getConfigType() {
		return this.configType;
	}

	public void setConfigType(String configType) {
		this.configType = configType;
	}

	public String getKey1() {
		return this.key1;
	}

	public void setKey1(String key1) {
		this.key1 = key1;
	}

	public String getKey2() {
		return this.key2;
	}

	public void setKey2(String key2) {
		this.key2 = key2;
	}

	/**
	 * Gson's JsonObject.get returns null for an absent key, so each lookup hands either the
	 * element or null to the helper together with a fallback. The id falls back to -1 and every
	 * string falls back to "", so a fully populated object never leaves a string field null. A
	 * null jsonObject itself is not guarded and fails on the first get.
	 */
	@Override
	public void setFromJson(JsonObject jsonObject) {
		this.setConfigVarId(getJsonElementIntNull(jsonObject.get("config_var_id"), -1));
		this.setConfigType(getJsonElementStringNull(jsonObject.get("config_type"), ""));
		this.setConfigName(getJsonElementStringNull(jsonObject.get("config_name"), ""));
		this.setKey1(getJsonElementStringNull(jsonObject.get("key1"), ""));
		this.setKey2(getJsonElementStringNull(jsonObject.get("key2"), ""));
		this.setValue(getJsonElementStringNull(jsonObject.get("value"), ""));
		this.setValuePhpEvaluate(getJsonElementStringNull(jsonObject.get("value_php_evaluate"), ""));

	}

	public String getConfigName() {
		return this.configName;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}

}
