/*
 * Serves as a drag source that exports a list of items collected in advance. Items come in through
 * addTransferObject, with a flavor built from the object, or addTransferString, with the plain
 * string flavor. Each drag wraps the current list and the source component in a
 * TransferableCustom. exportDone does nothing, so the list stays as it is after a drop until
 * emptyTransferObjectList is called.
 */
package com.renrolor.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class TransferHandlerCustomFrom extends TransferHandler {

	private static final long serialVersionUID = -8007855681818201846L;
	private Vector<TransferableItem> transferObjects = new Vector<TransferableItem>();
	private JComponent compSource;

	public TransferHandlerCustomFrom(JComponent compSource) {
		this.compSource = compSource;
	}

	@Override
	public int getSourceActions(JComponent c) {
		return TransferHandler.COPY_OR_MOVE;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		// The component passed in is ignored; the source is always the one given to the
		// constructor.
		return new TransferableCustom("no action command from source",
				compSource, null, transferObjects);
	}

	@Override
	protected void exportDone(JComponent c, Transferable data, int action) {

	}

	public void addTransferObject(Object transferObject) {
		transferObjects.add(new TransferableItem(transferObject,
				TransferableCustom.createDataFlavor(transferObject)));
	}

	public void addTransferString(String txt) {
		transferObjects.add(new TransferableItem(txt, DataFlavor.stringFlavor));
	}

	public void emptyTransferObjectList() {
		transferObjects.clear();
	}

}
