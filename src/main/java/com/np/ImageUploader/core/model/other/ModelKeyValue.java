/*
 * Holds one key/value string pair, filled from a JSON object or set directly, and prints it as
 * "key => value".
 */
package com.np.ImageUploader.core.model.other;

import com.google.gson.JsonObject;
import com.np.ImageUploader.core.model.ModelBase;
import com.renrolor.libraries.JsonUtilities;

import java.io.Serializable;

public class ModelKeyValue implements ModelBase, Serializable{

	private static final long serialVersionUID = -3744071810690863703L;
	
	private String keycode;
	private String value;

	
	public ModelKeyValue(String keycode, String value) {
		this.keycode=keycode;
		this.value=value;
	}
	
	public ModelKeyValue(){}

	
	@Override
	public String toString() 
	{
		// For keycode "size" and value "10x15" this yields "size => 10x15"; null fields print as
		// "null".
		return getKeycode()+" => "+getValue();
	} 
	
	@Override
	public void setFromJson(JsonObject json){
		// A missing "keycode" or "value" member leaves that field as "" rather than null.
		setKeycode(JsonUtilities.getJsonElementStringNull(json.get("keycode"), ""));
		setValue(JsonUtilities.getJsonElementStringNull(json.get("value"), ""));
	}


	public String getKeycode() {
		return keycode;
	}
	public void setKeycode(String keycode) {
		this.keycode = keycode;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	
	
}
