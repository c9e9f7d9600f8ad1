/*
 * Demonstrates Swing drag and drop on two grey panels. Pressing on the "MeinText" label starts a
 * copy drag of its text property through a TransferHandler. A DropTarget on the "Drop here" label
 * accepts a drop only when the transfer offers a Java file list flavor, and then sets the "Drop
 * text" label to "successtxt". Every other drop, including one that throws while being inspected,
 * is rejected.
 */
package com.np.ImageUploader.core.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.TransferHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TestPanelDragDrop extends JPanel {

	private static Logger log = LogManager.getLogger();
	private static final long serialVersionUID = 163490708666253617L;
	private JLabel lblMeintext;
	private JPanel panelTarget;
	private JPanel panelItem;
	private JLabel lblDropHere;
	private JLabel lblDropText;
	private DropTarget dropTarget;

	/**
	 * Create the panel.
	 */

	public TestPanelDragDrop() {

		setLayout(null);

		panelItem = new JPanel();
		panelItem.setBackground(Color.GRAY);
		panelItem.setBounds(40, 48, 88, 56);
		add(panelItem);

		lblMeintext = new JLabel("MeinText");
		panelItem.add(lblMeintext);

		panelTarget = new JPanel();
		panelTarget.setBackground(Color.GRAY);
		panelTarget.setBounds(235, 48, 194, 241);
		add(panelTarget);

		lblDropHere = new JLabel("Drop here");
		panelTarget.add(lblDropHere);

		Component horizontalStrut = Box.createHorizontalStrut(20);
		panelTarget.add(horizontalStrut);
		
		lblDropText = new JLabel("Drop text");
		panelTarget.add(lblDropText);
		

		// A TransferHandler built with a property name exports that bean property, here the
		// label's text.
		lblMeintext.setTransferHandler(new TransferHandler("text"));
		lblMeintext.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				log.debug("::mousePressed");
				JComponent c = (JComponent) e.getSource();
				TransferHandler th = c.getTransferHandler();
				// The drag has to be started by hand on mouse press, since a JLabel does not begin
				// drags by itself.
				th.exportAsDrag(c, e, TransferHandler.COPY);
			}
		});
		
		// Local copy so the anonymous listener can refer to the label.
		JLabel lblTarget = lblDropText;
		DropTargetListener dropTargetListener = new DropTargetListener() {
			
			@Override
			public void dropActionChanged(DropTargetDragEvent e) {
				
			}
			
			@Override
			public void drop(DropTargetDropEvent e) {
				log.debug("::drop");
				
				try {
					Transferable tr = e.getTransferable();
					DataFlavor[] flavors = tr.getTransferDataFlavors();
					for (int i = 0; i < flavors.length; i++) {
						log.debug("flavour = " + flavors[i].isFlavorJavaFileListType());
						// The first flavor that is a Java file list decides the drop; the loop
						// returns without looking at the rest.
						if (flavors[i].isFlavorJavaFileListType()) {
							// Accept and complete transfer
							e.acceptDrop( e.getDropAction() );
							lblTarget.setText("successtxt");
							e.dropComplete(true);
							return;
						}
					}
				} catch (Throwable t) {
					t.printStackTrace();

				}
				
				// Reached when no file list flavor was offered or inspecting the transfer failed,
				// so the drag source sees the drop as refused.
				e.rejectDrop();
				
			}
			
			@Override
			public void dragOver(DropTargetDragEvent e) {
				log.debug("::dragOver");
				
			}
			
			@Override
			public void dragExit(DropTargetEvent e) {
				
			}
			
			@Override
			public void dragEnter(DropTargetDragEvent e) {
				
			}
		};
		
		// Only the "Drop here" label receives drop events, not the whole target panel.
		dropTarget = new DropTarget(lblDropHere, dropTargetListener);
	}
	
}
