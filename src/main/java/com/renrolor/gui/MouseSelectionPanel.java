/*
 * Contract for a selection panel: clear all its items, or select items within a rectangle.
 */
package com.renrolor.gui;

import java.awt.Rectangle;

public interface MouseSelectionPanel {
	
	public void unselectAllItems();
	
	public void selectItems(Rectangle selection);
	
}
