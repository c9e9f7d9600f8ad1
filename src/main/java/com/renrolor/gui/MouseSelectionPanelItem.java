/*
 * Contract for a selectable child: selection state, bounds for hit testing, and repainting.
 */
package com.renrolor.gui;

import java.awt.Rectangle;

public interface MouseSelectionPanelItem {
	
	public void setSelected(boolean s);
	
	public boolean isSelected();
	
	public Rectangle getBounds();
	
	public void repaint();
	
}
