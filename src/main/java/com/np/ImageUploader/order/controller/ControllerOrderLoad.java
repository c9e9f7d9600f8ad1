/*
 * Shows a dialog of saved orders and acts on the user's choices in it. A mouse release on a
 * component whose "ActionCommand" client property is set either loads the order named by its
 * "OrderName" property into the main controller or deletes it, and the "ACTION_DELETE_ALL" action
 * clears every saved order after a confirmation. Each change to the saved list goes through
 * refreshView, which closes any open dialog, builds a new one from PersistOrder.getOrderList and
 * shows it later on the event thread, centred on the main window.
 */
package com.np.ImageUploader.order.controller;

import com.np.ImageUploader.core.controller.ControllerMain;
import com.np.ImageUploader.core.model.order.ModelOrderCollection;
import com.np.ImageUploader.core.view.ViewMain;
import com.np.ImageUploader.order.model.ModelOrderLoad;
import com.np.ImageUploader.order.persistence.PersistOrder;
import com.np.ImageUploader.order.view.ViewOrderLoad;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ControllerOrderLoad implements MouseListener, ActionListener {

	private static Logger log = LogManager.getLogger();

	private ViewOrderLoad view;
	private ControllerMain controllerMain;
	private ViewMain viewMain;

	/**
	 * The listenerMain argument is not stored, and building the controller opens the dialog at
	 * once.
	 */
	public ControllerOrderLoad(ControllerMain controllerMain,  EventListener listenerMain, ViewMain viewMain) {
		this.controllerMain = controllerMain; 
		this.viewMain = viewMain;
		this.refreshView();
	}
	
	/**
	 * Ruft die ViewOrderLoad auf und schließt vorher ggf. vorhanden Instanzen
	 */
	private void refreshView() {		
		// Closing first keeps a single dialog open, and the view field then points to the new one.
		closeView();		
		view = new ViewOrderLoad(this);
		Vector<ModelOrderLoad> orders = PersistOrder.getOrderList();
		view.setOrders(orders);
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				view.setLocationRelativeTo(viewMain);
				view.setVisible(true);
			}
		});
	}

	/**
	 * Schließt das aktuelle view-Objekt
	 */
	public void closeView() {
		if (view != null) {
			view.closeView();
			// Clearing the field makes further calls do nothing until refreshView creates a new
			// dialog.
			view = null;
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// The cast needs a JComponent, because any other component type throws a
		// ClassCastException here.
		JComponent comp = (JComponent) e.getComponent();
		if (comp != null) {
			try {
				// The finally block restores the cursor even if loading or deleting throws.
				ControllerMain.setCursorWait(view);
				String cmd = (String)comp.getClientProperty("ActionCommand");
				log.debug("mouseReleased = " + cmd + " / comp.getClass() = " + comp.getClass() + " / comp.getName() = " + comp.getName());
				if (cmd != null) {
					switch (cmd) {
					case "ACTION_LOAD_ORDER":
						String orderName = (String)comp.getClientProperty("OrderName");
						loadOrder(orderName);
						break;
					case "ACTION_DELETE_ORDER":
						orderName = (String)comp.getClientProperty("OrderName");
						PersistOrder.delete(orderName);
						// Rebuilding reopens the dialog with the shortened list.
						refreshView();
						break;
					}
				}
			} finally {
				ControllerMain.setCursorDefault(view);
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}


	/**
	 * Lädt ein order anhand des Namens in die Programmoberfläche
	 * @param orderName Der Name der Bestellung für die Persistierung
	 */
	private void loadOrder(String orderName) {

		boolean loaded = false;
		
		// A null or empty name does nothing and shows no message.
		if (orderName != null && !"".equals(orderName)) {

			// Model aus Datei laden
			PersistOrder po = new PersistOrder();
			try {
				ModelOrderCollection coll = po.load(orderName);
				if (coll != null) {
					// Warenkorb zurücksetzen
					this.controllerMain.reset();
					this.controllerMain.setOrderCollect(coll);
					loaded = true;
				} else {
					log.error("Could not load order. Loaded object coll is null.");
				}
			} catch (Exception e) {
				log.error("Could not load order", e);
			}
			// The dialog closes only on success, so after a failure the list stays open.
			if (loaded) {
				this.closeView();
				this.controllerMain.loadPanelCart();
			}
			// A null result and any exception both end in the same generic failure message.
			String msg = (loaded) ? "Ihre Bestellung wurde geladen." : "Ihre Bestellung konnte nicht geladen werden. Es ist ein unbekannter Fehler aufgetreten.";
			JOptionPane.showMessageDialog(this.viewMain, msg, "Bestellung laden", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands other than ACTION_DELETE_ALL are ignored.
		switch (e.getActionCommand()) {
		case "ACTION_DELETE_ALL":
			Object[] options = { "Ja", "Nein" };
			// Index 0 ("Ja") maps to YES_OPTION, and the default button is "Nein".
			int reply = JOptionPane.showOptionDialog(viewMain, "<html>Möchten Sie alle gespeicherten Bestellungen löschen?</html>", "Gespeicherte Bestellungen löschen", JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, options, options[1]);

			if (reply == JOptionPane.YES_OPTION) {
				PersistOrder.deleteOrdersAll();
				refreshView();
			}
			break;
		}
	}
}
