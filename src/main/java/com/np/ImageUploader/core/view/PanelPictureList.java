/*
 * Hosts picture items on a null-layout panel and accepts drops of VectorFile data, which the
 * transfer handler forwards to the listener as ACTION_FILELIST_ADDFILEOBJ action events. It
 * implements the MouseSelectionPanel callbacks for its MouseSelection helper: clearing all items,
 * and selecting those whose bounds meet a rectangle.
 */
package com.np.ImageUploader.core.view;

import com.renrolor.gui.MouseSelection;
import com.renrolor.gui.MouseSelectionPanel;
import com.renrolor.gui.TransferHandlerCustomToActionEvent;
import com.renrolor.gui.TransferableCustom;
import com.renrolor.gui.VectorFile;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class PanelPictureList extends JPanel implements MouseSelectionPanel {

	private static final long serialVersionUID = 8423183207149536551L;
	protected MouseSelection mouseSel = new MouseSelection(this);
	
	public PanelPictureList(ActionListener listener) {
        super();
        
        this.setLayout(null);
        
        DataFlavor[] acceptedFlavors = { TransferableCustom.createDataFlavorByClassCanonicalName(VectorFile.class.getCanonicalName()) };
        this.setTransferHandler(new TransferHandlerCustomToActionEvent(listener, "ACTION_FILELIST_ADDFILEOBJ", acceptedFlavors));
    }
	
	@Override
	public void paint( Graphics g ) {
		// Children are painted first so the selection drawing lands on top of them.
		super.paint(g);
		mouseSel.paint(g);
	}
	
	@Override
    public void unselectAllItems() {
		Component [] components = this.getComponents();
		for (Component component : components) {
			// Exact class comparison, so subclasses of PanelItemPictureList are skipped.
			if (component.getClass() == PanelItemPictureList.class) {
				PanelItemPictureList item = (PanelItemPictureList) component;
				item.setSelected(false);
			}
		}
	}
	
	@Override
	public void selectItems(Rectangle rectBounds) {
		Component [] components = this.getComponents();
		for (Component component : components) {
			if (component.getClass() == PanelItemPictureList.class) {
				PanelItemPictureList item = (PanelItemPictureList) component;
				// Only adds to the selection. Items outside the rectangle keep whatever state they
				// had, so callers clear first when a fresh selection is wanted.
				if (rectBounds.intersects(item.getBounds())) {
					item.setSelected(true);
				}
			}
		}
	}
	
}
