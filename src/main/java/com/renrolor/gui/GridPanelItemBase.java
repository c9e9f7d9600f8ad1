/*
 * Abstract panel base for grid items that report selection and can clear their icon.
 */
package com.renrolor.gui;

import javax.swing.JPanel;

public abstract class GridPanelItemBase extends JPanel {
	private static final long serialVersionUID = 7807173244889905094L;
	
	public abstract void setIconNull();
	public abstract boolean isSelected();
	
}
