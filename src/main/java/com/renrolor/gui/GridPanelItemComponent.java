/*
 * Contract for factories that build one grid item component, either from a path or from an already
 * loaded icon and file, along with a database connection, a listener and item and picture sizes in
 * pixels.
 */
package com.renrolor.gui;

import com.renrolor.db.JdbcConnect;

import java.io.File;
import java.util.EventListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public interface GridPanelItemComponent {

	JComponent createGridItem(JdbcConnect conn, String path, EventListener listener, int itemWidthPx, int itemHeightPx, int picWidthPx, int picHeightPx);
	
	JComponent createGridItem(JdbcConnect conn, ImageIcon icon, File file, EventListener listener, int itemWidthPx, int itemHeightPx, int picWidthPx, int picHeightPx);
	
}
