/*
 * Static helpers that read a Gson JsonElement into a Java value, falling back to a caller-given
 * default when the element is Java null or JSON null. The array helpers apply the same per-element
 * rule to every item, and a final helper parses raw text into an element for these readers to
 * consume.
 */
package com.renrolor.libraries;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Vector;

public class JsonUtilities {
	
	//***************
	//*** JSON static functions
	//***************
	
	public static int getJsonElementIntNull(JsonElement el, int defaultValue) {
		int result = defaultValue;
		if (el != null && ! el.isJsonNull()) {
			// A non-null element that is not numeric makes Gson throw here instead of falling back
			// to the default.
			result = el.getAsInt();
		}
		return result;
	}
	
	public static double getJsonElementDoubleNull(JsonElement el, double defaultValue) {
		double result = defaultValue;
		if (el != null && ! el.isJsonNull()) {
			result = el.getAsDouble();
		}
		return result;
	}
	
	/**
	 * Boxed variant with no default: returns null, so callers can tell an absent value from 0.0.
	 */
	public static Double getJsonElementDoubleNull (JsonElement el) {
		Double result = null;
		if (el != null && ! el.isJsonNull()) {
			result = el.getAsDouble();
		}
		return result;
	}
	
	public static String getJsonElementStringNull(JsonElement el, String defaultValue) {
		String result = defaultValue;
		if (el != null && ! el.isJsonNull()) {
			result = el.getAsString();
		}
		return result;
	}
	
	public static Boolean getJsonElementBoolean01Null(JsonElement el, Boolean defaultValue) {
		Boolean result = defaultValue;
		if (el != null && ! el.isJsonNull()) {
			// Any nonzero number, e.g. 2 or -1, maps to true; only 0 maps to false.
			result = el.getAsInt()==0 ? false : true; 
		}
		return result;
	}
	
	public static Boolean getJsonElementBooleanNull(JsonElement el, Boolean defaultValue) {
		Boolean result = defaultValue;
		if (el != null && ! el.isJsonNull()) {
			result = el.getAsBoolean(); 
		}
		return result;
	}
	
	
	/**
	 * from: {[xx,  yyy]}
	 * to: Vector[xx, yyy]
	 * @param array
	 * @return
	 */
	public static Vector<String> getJsonArrayToVectorString(JsonArray array, String defaultValue) {
		// Every element, null ones included, yields exactly one entry, so size and order match the
		// array; ["a", null] with default "x" gives [a, x].
		Vector<String> vec = new Vector<>();
		for (JsonElement el : array) {
			vec.add(getJsonElementStringNull(el, defaultValue));
		}
		return vec;
	}
	
	public static Vector<Integer> getJsonArrayToVectorInt(JsonArray array, Integer defaultValue) {
		Vector<Integer> vec = new Vector<>();
		for (JsonElement el : array) {
			// A null default becomes 0, so a JSON null item is stored as 0, never as null.
			vec.add(Integer.valueOf(getJsonElementIntNull(el, defaultValue != null ? defaultValue : 0)));
		}
		return vec;
	}
	
	public static JsonElement stringToJsonElement(String txt) {
		return new JsonParser().parse(txt);
	}
	
	
}
