/*
 * Builds file-list grid cells as PanelItemFileList panels. Both interface overloads funnel into
 * the public overload, and the database connection is never used.
 */
package com.np.ImageUploader.core.view;

import com.renrolor.db.JdbcConnect;
import com.renrolor.gui.GridPanelItemComponent;

import java.io.File;
import java.util.EventListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class GridItemFileList implements GridPanelItemComponent {

	@Override
	public JComponent createGridItem(JdbcConnect conn, String toolTipText, EventListener listener, int itemWidth,
			int itemHeight, int picWidthPx, int picHeightPx) {
		// Text-only variant: no icon and no file are passed on, so the panel gets only the tooltip
		// text.
		return createGridItem(null, toolTipText, listener, null, itemWidth, itemHeight, picWidthPx, picHeightPx);

	}

	@Override
	public JComponent createGridItem(JdbcConnect conn, ImageIcon icon, File file, EventListener listener, int itemWidth,
			int itemHeight, int picWidthPx, int picHeightPx) {
		// The tooltip becomes the file's name, so /tmp/a.jpg yields a.jpg. The file must be
		// non-null, or getName throws.
		return createGridItem(icon, file.getName(), listener, file, itemWidth, itemHeight, picWidthPx, picHeightPx);

	}

	public JComponent createGridItem(ImageIcon icon, String toolTipText, EventListener listener, File file, int itemWidth,
			int itemHeight, int picWidthPx, int picHeightPx) {
		return new PanelItemFileList(toolTipText, listener, icon, file, itemWidth, itemHeight, picWidthPx, picHeightPx);

	}

}
