/*
 * Transfer handler that accepts a transfer when it offers any of a configured list of flavors. It
 * extracts the first non-null data in list order and passes that object to an ActionListener as
 * the source of an ActionEvent carrying a fixed command. Rejected transfers have their offered
 * MIME types logged.
 */
package com.renrolor.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.TransferHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TransferHandlerCustomToActionEvent extends TransferHandler {
	
	private static Logger log = LogManager.getLogger();

	private static final long serialVersionUID = -8007855681818201846L;
	private ActionListener actionListener;
	private String actionCommand;
	/**
	 * Order matters: importData tries these flavors first to last, so earlier entries are
	 * preferred.
	 */
	private DataFlavor[] acceptedFlavors;

	public TransferHandlerCustomToActionEvent(ActionListener actionListener, String actionCommand, DataFlavor[] acceptedFlavors) {
		this.actionListener = actionListener;
		this.actionCommand = actionCommand;
		this.acceptedFlavors = acceptedFlavors;
	}

	@Override
	public boolean canImport(TransferHandler.TransferSupport supp) {
		// One supported flavor is enough to accept; an empty array rejects every transfer.
		for(DataFlavor fl : acceptedFlavors) {
			if (supp.isDataFlavorSupported(fl))
				return true;
		}
		log.info("TransferHandlerCustomTo:: -> canImport = following mime types of flavors from Transferable were not accepted:" );
		for (DataFlavor fl : supp.getDataFlavors()){
			log.info(" -> " + fl.getMimeType() );			
		}
		return false;
	}

	// The imported data is passed to the listener as the source of an ActionEvent
	@Override
	public boolean importData(TransferHandler.TransferSupport supp) {
		log.trace("TransferHandlerCustomto::importData");
		// Rechecked here because importData can be reached without a preceding canImport call, for
		// example on paste.
		if(!canImport(supp)) return false;

		Transferable t = supp.getTransferable();
		Object data = null;
		try {
			// Unsupported flavors are skipped, and a flavor whose data comes back null lets the
			// next one be tried.
			for(DataFlavor fl : acceptedFlavors) {
				if(!supp.isDataFlavorSupported(fl)) continue;
				data = t.getTransferData(fl);
				if(data!=null) break;
			}
			// Null data still returns true, so the transfer counts as done without the listener
			// being called; a null listener likewise returns true without notification.
			if (data != null) {			
				if (actionListener != null){
					actionListener.actionPerformed(new ActionEvent (data, ActionEvent.ACTION_PERFORMED, actionCommand ));
				}
				return true;
			} else {
				log.trace("TransferHandlerCustomToActionEvent::importData: data imported was null");
				return true;
			}
		} catch (Exception ex) {
			log.debug("Error on TransferHandler...::importData " + ex.getMessage());
			ex.printStackTrace();

			return false;
		}
	}
}
