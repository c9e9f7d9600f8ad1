/*
 * Builds one row of a saved-order list from absolutely placed labels for name, date, order number
 * and a delete control, or a bold header row when isTitle is set. For data rows, addListeners
 * makes the name and delete labels ask for a yes/no confirmation and, only on yes, pass the
 * mouse-release event to the shared listener.
 */
package com.np.ImageUploader.order.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class PanelOrderListItem extends JPanel {
	private static final long serialVersionUID	= -4110877024178006253L;

	private JLabel lblOrderName;
	private JLabel lblDate;
	private JLabel lblOrderNo;
	private JLabel lblDeleteIcon;

	public static final String ACTION_DELETE_ORDER			= "ACTION_DELETE_ORDER";
	public static final String ACTION_LOAD_ORDER			= "ACTION_LOAD_ORDER";
	
	/**
	 * For data rows a non-null listener must implement MouseListener, since clicks are cast to
	 * that type; a null listener leaves the row without click handling.
	 */
	public PanelOrderListItem(final String orderName, Date date, String orderNo, boolean showDeleteIcon, boolean isTitle, final EventListener listener) {
		int fontstyle = isTitle ? Font.BOLD : Font.PLAIN;
		
		// With no layout manager every label needs explicit bounds; the x offsets 10, 253, 379 and
		// 488 form columns shared with the header row.
		setLayout(null);
		lblOrderName = new JLabel(orderName);
		lblOrderName.setBounds(new Rectangle(10, 5, 232, 14));
		lblOrderName.setFont(new Font("Tahoma", fontstyle, 12));
		add(lblOrderName);
		String dateTxt = "Datum";
        if (!isTitle && date!=null) { 
        	SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        	dateTxt = sdfDate.format(date); 
        }
        lblDate = new JLabel(dateTxt);
        lblDate.setFont(new Font("Tahoma", fontstyle, 12));
		lblDate.setBounds(253, 5, 103, 14);
		add(lblDate);
		lblOrderNo = new JLabel(orderNo);
		lblOrderNo.setBounds(379, 5, 83, 14);
		lblOrderNo.setFont(new Font("Tahoma", fontstyle, 12));
		add(lblOrderNo);
		lblDeleteIcon = new JLabel("Löschen");
		lblDeleteIcon.setLocation(488, 3);
		// The header row shows the delete column's caption in a wide label, while data rows get a
		// 16x16 icon slot that stays empty when showDeleteIcon is false.
		if (isTitle) {
			lblDeleteIcon.setFont(new Font("Tahoma", fontstyle, 12));
			lblDeleteIcon.setSize(196, 16);
		} else {
			lblDeleteIcon.setSize(16, 16);
			if (showDeleteIcon) {
				lblDeleteIcon.setIcon(new ImageIcon(PanelOrderListItem.class.getResource("/famfamfam/silk/icons/cross.png")));
				lblDeleteIcon.setToolTipText("Bestellung löschen");
			}
		}
		add(lblDeleteIcon);
		
		
		// Header rows get no listeners, so clicking them never triggers a load or delete.
		if (isTitle==false) {
			addListeners(listener, orderName);
		}
	}
	
	private void addListeners(final EventListener listener, final String orderName) {
		if (listener!=null) {
			final Component comp = this;
			// ActionCommand and OrderName are stored on the label so the receiver of the forwarded
			// event can tell, from its source, which action and order it concerns.
			lblDeleteIcon.putClientProperty( "ActionCommand", ACTION_DELETE_ORDER );
			lblDeleteIcon.putClientProperty( "OrderName", orderName );
			lblDeleteIcon.addMouseListener( new MouseAdapter() {
				@Override
				public void mouseReleased( MouseEvent e ) {
					// Answering No or closing the dialog gives something other than YES_OPTION, so
					// the event is dropped.
					int reply = JOptionPane.showConfirmDialog(comp, "Möchten Sie die ausgewählte Bestellung wirklich löschen?", "Bestellung löschen", JOptionPane.YES_NO_OPTION);
					if (reply==JOptionPane.YES_OPTION)
						((MouseListener)listener).mouseReleased(e);
				}
				@Override
				public void mouseEntered( MouseEvent e ) {  
					// Opaque must be on for the grey background to paint; exit turns it off again.
					lblDeleteIcon.setOpaque(true);
					lblDeleteIcon.setBackground(Color.LIGHT_GRAY);
				}
				@Override
				public void mouseExited( MouseEvent e ) {
					lblDeleteIcon.setOpaque(false);
					lblDeleteIcon.setBackground(null);
				}
			});
			lblOrderName.putClientProperty( "ActionCommand", ACTION_LOAD_ORDER );
			lblOrderName.putClientProperty( "OrderName", orderName );
			lblOrderName.addMouseListener( new MouseAdapter() {
				@Override
				public void mouseReleased( MouseEvent e ) {
					int reply = JOptionPane.showConfirmDialog(comp, "Möchten Sie die ausgewählte Bestellung laden?", "Bestellung laden", JOptionPane.YES_NO_OPTION);
					if (reply==JOptionPane.YES_OPTION)
						((MouseListener)listener).mouseReleased(e);
				}
				@Override
				public void mouseEntered( MouseEvent e ) {  
					lblOrderName.setFont(new Font("Tahoma", Font.BOLD, 12));
				}
				@Override
				public void mouseExited( MouseEvent e ) {
					lblOrderName.setFont(new Font("Tahoma", Font.PLAIN, 12));
				}
			});
		}
	}

}
