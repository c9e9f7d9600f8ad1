/*
 * Holds a function's outcome as three map entries: a success flag, an error number and a message
 * text. Every constructor and setter writes all three through one private setter, so the getters'
 * casts always find a stored value.
 */
package com.renrolor.libraries;

public class FunctionResult extends KeyValueMap {
	
	public FunctionResult () {
		this (true);
	}
	
	public FunctionResult (boolean value) {
    	set (value, 0, ""); 
    }

	public void set (FunctionResult map) {
		set (map.isTrue(), map.getErrorNo(), map.getMessageTxt()); 		
	}

	
	public void setFailed () {
		setFailed (-1, "");
	}
	
	public void setFailed (int errorNo, String message) {
		if (message == null) {
			message = ""; 
		}
		// A null message becomes an empty string first; for example, setFailed(5, "Timeout")
		// stores "Timeout (#5)".
		String txt = message + " (#"+errorNo+")";
		
		set (false, errorNo, txt);
	}
	
	public void setOk () {
		setOk(""); 
	}
	
	public void setOk (String txt) {
		set (true, 0, txt);
	}

	private void set (boolean result, int errorNo, String txt) {
		getMap().put("result", result); 
		getMap().put("error_no", errorNo); 
		getMap().put("message_txt", txt); 		
	}
	
	public boolean isTrue () {
		return (Boolean)getMap().get("result");
	}
	
	public int getErrorNo () {
		return (Integer)getMap().get("error_no");
	}

	public String getMessageTxt () {
		return (String)getMap().get("message_txt");
	}
	
}
