/*
 * Builds a scrollable start screen of four clickable image tiles. Each tile is a panel tagged
 * through client properties with an action command and a product group ID, and the given listener
 * is attached to it as a mouse listener so a click handler can read those tags. The overridden
 * setCursor applies its cursor to the four tile labels, so the constructor calls it only after all
 * four labels exist.
 */
package com.np.ImageUploader.core.view;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.MouseListener;
import java.util.EventListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class PanelStart extends JPanel {

	private static final long serialVersionUID = -8693614517615776299L;

	private JPanel panelBack;
	private JPanel panelBox1;
	private JPanel panelBox2;
	private JPanel panelBox3;

	private JScrollPane scrollPane;

	private Component rigidArea;
	private Component rigidArea_1;

	JLabel lbl1 = null;
	JLabel lbl2 = null;
	JLabel lbl3 = null;
	JLabel lbl4 = null;

	/**
	 * Create the panel.
	 */

	public PanelStart(EventListener listener) {

		setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		scrollPane = new JScrollPane();
		scrollPane.setBorder(null);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		add(scrollPane);

		panelBack = new JPanel();
		// Fixed width that tile rows and the full-width spacer are measured against; the scroll
		// pane shows vertical scrolling only.
		panelBack.setPreferredSize(new Dimension(1050, 700));
		scrollPane.setViewportView(panelBack);

		lbl1 = addProductGroupPanel(12, "/np/img/group.2.png", 1.0, listener);
		rigidArea = Box.createRigidArea(new Dimension(30, 30));
		panelBack.add(rigidArea);

		lbl2 = addProductGroupPanel(0, "/np/img/group.0.png", 1.0, listener);
		// A spacer as wide as the back panel fills a whole flow row by itself, so the next two
		// tiles start on a new row.
		rigidArea_1 = Box.createRigidArea(new Dimension((int) panelBack.getPreferredSize().getWidth(), 30));
		panelBack.add(rigidArea_1);
		lbl3 = addProductGroupPanel(22, "/np/img/group.22.png", 1.0, listener);
		rigidArea = Box.createRigidArea(new Dimension(30, 30));
		panelBack.add(rigidArea);
		lbl4 = addProductGroupPanel(12, "/np/img/group.7.png", 1.0, listener);

		addListeners(listener);
		setCursor(null);

	}

	/**
	 * Returns the label so setCursor can reach it later; the listener goes on the panel, not the
	 * label.
	 */
	private JLabel addProductGroupPanel(int productGroupId, String resFile, double scaleFactor, EventListener listener) {
		JPanel panel = new JPanel();
		panelBack.add(panel);
		addListeners(panel, listener);

		JLabel lblTo = new JLabel("");
		panel.add(lblTo);

		panel.putClientProperty("ActionCommand", "ACTION_SELECT_PRDGRP");
		// A click handler can read these properties from the clicked panel to pick the action and
		// the group.
		panel.putClientProperty("ProductGroupID", productGroupId);

		ImageIcon imgIcon = new ImageIcon(PanelStart.class.getResource(resFile));
		Image img = imgIcon.getImage();

		int w = imgIcon.getIconWidth();
		int h = imgIcon.getIconHeight();

		int wNew = (int) (w * scaleFactor);
		int hNew = (int) (h * scaleFactor);
		int increaseSize = 20;

		// The panel is 20 pixels larger than the scaled image on each axis: a 200x100 image at
		// scale 1.0 gives a 220x120 panel, then scales back to 200x100.
		panel.setPreferredSize(new Dimension(wNew+increaseSize, hNew+increaseSize));
		Image imgScaled = img.getScaledInstance((int) panel.getPreferredSize().getWidth() - increaseSize,
				(int) panel.getPreferredSize().getHeight() - increaseSize, Image.SCALE_SMOOTH);
		lblTo.setIcon(new ImageIcon(imgScaled));
		
		return lblTo;
	}

	public JPanel getPanelBox1() {
		return panelBox1;
	}

	public JPanel getPanelBox2() {
		return panelBox2;
	}

	public JPanel getPanelBox3() {
		return panelBox3;
	}

	public void addListeners(EventListener listener) {
	}

	public void addListeners(JPanel panel, EventListener listener) {

		if (listener != null) {
			// Any non-null listener must implement MouseListener, or this cast throws
			// ClassCastException.
			panel.addMouseListener((MouseListener) listener);
		}

	}

	@Override
	public void setCursor(Cursor cursor) {
		boolean isDefault = false;

		// A null cursor stands for the hand cursor, which the constructor uses to mark the tiles
		// as clickable.
		if (cursor == null) {
			isDefault = true;
			cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
		}

		lbl1.setCursor(cursor);
		lbl2.setCursor(cursor);
		lbl3.setCursor(cursor);
		lbl4.setCursor(cursor);

	}

}
