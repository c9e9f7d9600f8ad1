/*
 * A Swing panel with no layout manager holds PanelItemFileList children and supports rectangle
 * selection through a MouseSelection helper. It implements the MouseSelectionPanel callbacks that
 * clear or set each item's selected flag. Selection lives on the items, so the query methods
 * rescan the children on every call.
 */
package com.np.ImageUploader.core.view;

import com.renrolor.gui.MouseSelection;
import com.renrolor.gui.MouseSelectionPanel;
import com.renrolor.gui.SwingToolLib;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PanelFileList extends JPanel implements MouseSelectionPanel {

	private static Logger log = LogManager.getLogger();

	private static final long serialVersionUID = 8423183207149536551L;

	protected MouseSelection mouseSel = new MouseSelection(this);

	/**
	 * Create the panel.
	 */
	public PanelFileList() {
		// With no layout manager, each child keeps the bounds it is given, and selectItems
		// compares those bounds with the selection rectangle.
		setLayout(null);
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// Drawn after super.paint so the selection overlay sits above the child items.
		mouseSel.paint(g);
	}

	@Override
	public void unselectAllItems() {
		for (Component component : this.getComponents()) {
			// Exact class match, so subclasses of PanelItemFileList are skipped here, while
			// getAllItems and getSelectedItems use instanceof and include them.
			if (component.getClass() == PanelItemFileList.class) {
				final PanelItemFileList item = (PanelItemFileList) component;
				item.setSelected(false);
			}
		}
	}

	@Override
	public void selectItems(Rectangle rectBounds) {
		for (Component component : this.getComponents()) {
			if (component.getClass() == PanelItemFileList.class) {
				final PanelItemFileList item = (PanelItemFileList) component;

				// Any overlap counts, even partial. Items outside the rectangle keep their current
				// state, because this method only ever sets true.
				if (rectBounds.intersects(item.getBounds())) {
					item.setSelected(true);
				}
			}
		}
	}

	public Vector<PanelItemFileList> getAllItems() {
		final Vector<PanelItemFileList> items = new Vector<>();

		for (final Component comp : getComponents()) {
			if (comp instanceof PanelItemFileList) {
				final PanelItemFileList item = (PanelItemFileList) comp;
				items.add(item);
			}
		}

		return items;
	}

	public Vector<PanelItemFileList> getSelectedItems() {
		final Vector<PanelItemFileList> items = new Vector<>();

		for (final Component comp : getComponents()) {
			if (comp instanceof PanelItemFileList) {
				final PanelItemFileList item = (PanelItemFileList) comp;
				if (item.isSelected()) {
					items.add(item);
				}
			}
		}

		return items;
	}

	public boolean isItemSelected(PanelItemFileList compareItem) {
		final Vector<PanelItemFileList> items = getSelectedItems();

		for (final PanelItemFileList item : items) {
			// Compares references, not equality, so only that exact panel instance matches.
			if (item == compareItem) {
				return true;
			}
		}

		return false;
	}

	public void setKeyEvents() {
		log.debug("BINDING VK_ENTER TO PANEL");
		final ActionListener lEnter = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				log.debug("ENTER PRESSED");
			}
		};
		// The Enter binding only writes a debug log line.
		SwingToolLib.addKeyEvent(this, KeyEvent.VK_ENTER, lEnter, "ACTION_BTN_LOG_LOGIN");
	}
}
