/*
 * Lays out fixed-size Swing components left to right in rows on a JPanel, wrapping to a new row
 * when the next item would pass the panel's right edge. Placement is incremental: lastX and lastY
 * remember the last placed item, and setItemPositionAndSize derives the next slot from them, so
 * items must be positioned in display order. resetLabelPosition clears that cursor and the cached
 * panel width, which repositionItems and clearPanel rely on to restart from the top-left. After
 * each placement the panel's preferred height is raised to reach the bottom of the lowest row.
 */
package com.renrolor.gui;

import com.np.ImageUploader.core.model.order.ModelPicture;
import com.np.ImageUploader.core.view.PanelItemFileList;
import com.np.ImageUploader.core.view.PanelItemPictureList;
import com.renrolor.libraries.ImageObjectCached;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GridPanel {
	private static Logger log = LogManager.getLogger();
	private int panelMarginRight = 20;
	/**
	 * Cached usable width (panel width minus panelMarginRight); -1 means not measured yet, so the
	 * next getPanelWidth call reads the panel again.
	 */
	private int panelWidthOrigin = -1;
	private int itemWidthPx;
	private int itemHeightPx;
	private int marginPx = 5;
	private int spacePx = 10;
	/**
	 * A lastX of -1 marks that nothing has been placed since the last reset, so the next item goes
	 * to the first slot.
	 */
	private int lastX = -1;
	private int lastY = -1;
	private JPanel panel;

	public GridPanel(JPanel panel, int itemWidthPx, int itemHeightPx) {
		this.panel = panel;
		this.setItemBoundary(itemWidthPx, itemHeightPx);
	}

	private void resetPanelWidth() {
		this.panelWidthOrigin = -1;
	}

	/**
	 * The panel width is read only once per layout pass, so a resize takes effect only after
	 * resetLabelPosition.
	 */
	private int getPanelWidth() {
		if (this.panelWidthOrigin < 0) {
			this.panelWidthOrigin = this.panel.getWidth() - this.panelMarginRight;
		}
		return this.panelWidthOrigin;

	}

	public int getItemWidthPx() {
		return this.itemWidthPx;
	}

	public int getItemHeightPx() {
		return this.itemHeightPx;
	}

	public void setItemBoundary(int itemWidthPx, int itemHeightPx) {
		this.itemWidthPx = itemWidthPx;
		this.itemHeightPx = itemHeightPx;
	}

	public void resetLabelPosition() {
		this.lastX = -1;
		this.lastY = -1;
		this.resetPanelWidth();
	}

	/**
	 * Synchronized because it reads and updates the shared lastX/lastY cursor. Example with
	 * marginPx 5, spacePx 10, items 100x80 and a 400 px panel (usable 380): items go to x 4, 114,
	 * 224; the fourth would start at 334 and need 334+100+5=439 > 379, so it wraps to x 4, y
	 * 4+80+10=94.
	 */
	public synchronized void setItemPositionAndSize(Component comp) {
		int nextX = 0;
		int nextY = 0;
		if (lastX == -1) {
			nextX = this.marginPx - 1;
			nextY = this.marginPx - 1;
		} else {
			nextX = lastX + this.getItemWidthPx() + spacePx;
			nextY = lastY;
			int rowWidth = nextX + this.getItemWidthPx() + this.marginPx;
			if (rowWidth > this.getPanelWidth() - 1) {
				nextX = this.marginPx - 1;
				nextY += itemHeightPx + spacePx;
			}
		}
		comp.setBounds(nextX, nextY, this.getItemWidthPx(), this.getItemHeightPx());
		// Bottom of the placed item plus the margin; for the wrapped item at y 94 this gives
		// 95+80+5=180.
		int height = (nextY + 1) + this.getItemHeightPx() + this.marginPx;
		this.panel.setPreferredSize(new Dimension(15, height));
		this.lastX = nextX;
		this.lastY = nextY;
	}

	/**
	 * Errors as well as exceptions from scaling are caught and logged, so one bad image does not
	 * reach the caller; nothing happens when item is null or no icon is produced.
	 */
	public void setItemIcon(File file, ImageObjectCached img, int iconWidthPx, int iconHeightPx, PanelItemFileList item) {
		try {
			if (null != item) {
				ImageIcon icon = img.getImageIcon(iconWidthPx, iconHeightPx, true, false);
				if (icon != null) {
					item.setIcon(file, icon);
				}
			}
		} catch (Exception | Error e) {
			log.error("setItemIcon failed (" +file.getPath()+ ")", e);
		}
	}

	/**
	 * Null components are ignored; the bounds are set before adding so the item appears in its
	 * grid slot, then the panel is repainted and revalidated.
	 */
	public void addGridItem(JComponent comp) {
		if (comp != null) {
			this.setItemPositionAndSize(comp);
			panel.add(comp);
			panel.repaint();
			panel.revalidate();
		}
	}

	/**
	 * Restarts the cursor and walks the children in panel order, so items keep their sequence
	 * while refilling the current width; other component types keep their bounds.
	 */
	public void repositionItems() {
		this.resetLabelPosition();
		for (Component comp : this.panel.getComponents()) {
			if (comp instanceof PanelItemPictureList) {
				this.setItemPositionAndSize(comp);
			}
			if (comp instanceof PanelItemFileList) {
				this.setItemPositionAndSize(comp);
			}
		}
	}

	/**
	 * With selectedOnly false the item is removed regardless of selection; its icon is released
	 * through setIconNull first.
	 */
	public void removeFromPanel(GridPanelItemBase item, boolean selectedOnly) {
		if (!selectedOnly || item.isSelected()) {
			item.setIconNull();
			this.panel.remove(item);
		}
	}

	/**
	 * getComponents returns an array, so removing children inside the loop does not disturb the
	 * iteration. Remaining items keep their old bounds until repositionItems runs.
	 */
	public void clearPanel(boolean selectedOnly) {
		for (Component comp : this.panel.getComponents()) {
			if (comp instanceof GridPanelItemBase) {
				this.removeFromPanel((GridPanelItemBase)comp, selectedOnly);
			}
		}
		this.panel.setPreferredSize(new Dimension(15, 15));
		this.resetLabelPosition();
		this.panel.repaint();
		this.panel.revalidate();
		this.panelWidthOrigin = -1;
	}

	public JPanel getPanel() {
		return this.panel;
	}

	/**
	 * Collects the object stored under the client property "ModelPicture" of each picture item, in
	 * panel order; an item without that property adds a null entry.
	 */
	public Vector<ModelPicture> getPictures(boolean selectedOnly) {
		Vector<ModelPicture> pics = new Vector<ModelPicture>();
		for (Component component : this.panel.getComponents()) {
	        if (component instanceof PanelItemPictureList) {
	            PanelItemPictureList panelitem = (PanelItemPictureList) component;
	            if (!selectedOnly || panelitem.isSelected()) {
	                pics.add( (ModelPicture) panelitem.getClientProperty("ModelPicture"));
	            }
	        }
	    }
		return pics;
	}

}
