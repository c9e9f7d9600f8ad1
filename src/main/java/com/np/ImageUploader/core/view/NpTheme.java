/*
 * Holds two fixed color pairs and applies one of them to an AWT or Swing component, chosen by
 * name.
 */
package com.np.ImageUploader.core.view;

import java.awt.Color;
import java.awt.Component;

public class NpTheme {

	//###################################################################################################
	//// PUBLIC & PRIVATE CONSTANTS
	//###################################################################################################
	
	private final static Color THEME_COLOR_BLUE_BGR = new Color(21, 112, 168);
	private final static Color THEME_COLOR_BLUE_FGR = new Color(245, 245, 245);
	
	private final static Color THEME_COLOR_GREEN_BGR = new Color(78,150,38);
	/**
	 * Green text reuses the blue theme's near-white foreground, 245,245,245.
	 */
	private final static Color THEME_COLOR_GREEN_FGR = NpTheme.THEME_COLOR_BLUE_FGR;
	
	
	//###################################################################################################
	//// METHODS
	//###################################################################################################
	
	// #################################################################################################
	// ## COLORIZE COMPONENT
	// #################################################################################################
	//-------------------------------------------------------------------------------------------------
	public static void colorizeComponent(Component comp, String color) {
		Color colorFgr = null;
		Color colorBgr = null;
		
		// Matching is case-sensitive: only exactly GREEN or BLUE selects a pair. Any other name
		// leaves both colors null and the component unchanged, and a null name makes the String
		// switch throw NullPointerException.
		switch(color) {
			case "GREEN": {
				colorFgr = NpTheme.THEME_COLOR_GREEN_FGR;
				colorBgr = NpTheme.THEME_COLOR_GREEN_BGR;
				break;
			}
			case "BLUE": {
				colorFgr = NpTheme.THEME_COLOR_BLUE_FGR;
				colorBgr = NpTheme.THEME_COLOR_BLUE_BGR;
				break;
			}
		}
		// Each case assigns both colors, so either both setter calls run or neither does.
		if(colorFgr != null) {
			comp.setForeground(colorFgr);
		}
		if(colorBgr != null) {
			comp.setBackground(colorBgr);
		}
	}
	
}
