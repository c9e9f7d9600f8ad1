/*
 * Transferable backed by a list of TransferableItem entries, each pairing a DataFlavor with an
 * object, plus an action command and source and target components as extra data. The flavor array
 * is built once from the items in list order and then cached, and isDataFlavorSupported reads that
 * cache. getTransferData returns the object of the first item whose flavor equals the request. The
 * static factories build JVM-local object-reference flavors, which carry the object itself rather
 * than a serialized copy.
 */
package com.renrolor.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComponent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TransferableCustom implements Transferable {
	
	private static Logger log = LogManager.getLogger();
	private String actionCmd = "";
	private JComponent compSource;
	private JComponent compTarget;
	/**
	 * The caller's Vector is kept by reference; items added after the flavor array is cached are
	 * not listed by getTransferDataFlavors.
	 */
	private Vector<TransferableItem> transferObjects;
	/**
	 * Null means the flavor array has not been built yet.
	 */
	protected DataFlavor[] supportedFlavors = null;
	
	public TransferableCustom(String actionCmd, JComponent compSource, JComponent compTarget, Vector<TransferableItem> transferObjects)
	{
		this.actionCmd = actionCmd;
		this.compSource = compSource;
		this.compTarget = compTarget;
		this.transferObjects = transferObjects;
		this.supportedFlavors = null;
	}

	public String getActionCmd() {
		return actionCmd;
	}

	public JComponent getCompSource() {
		return compSource;
	}

	public JComponent getCompTarget() {
		return compTarget;
	}

	@Override
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {		
		
		Object obj = null;
		// Items are scanned in list order and the first equal flavor wins.
		for(TransferableItem item : transferObjects) {
			if (item.getDataFlavor().equals(flavor)) {
				obj = item.getItem();
				log.trace("TransferableCustom::getTransferData: Requested flavor found = " + flavor.getMimeType());
				break;
			}
			log.info("TransferableCustom::getTransferData: Flavor NOT FOUND, requested by TransferHandlerCustomTo::importData, mime type = " + flavor.getMimeType());
		}				
		// When no item matches, null is returned instead of throwing UnsupportedFlavorException.
		return obj;		
	}	

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		// Built on first call only, with one entry per item in the same order as the list.
		if(supportedFlavors==null) {
			try {
				supportedFlavors = new DataFlavor[transferObjects.size()];
				int i=0;
				for(TransferableItem item : transferObjects) {
					supportedFlavors[i] = item.getDataFlavor();
					i++;
				}
			} catch (Exception e) {
				log.error("Cannot create supportedFlavors array", e);	
			}
		}
		return supportedFlavors;
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		boolean result = false;
		// Every flavor is compared without stopping early; DataFlavor.equals compares MIME type
		// and representation class.
		for (DataFlavor df : getTransferDataFlavors()) {
			if (df.equals(flavor))
				result = true;
		}
		return result;
	}
	
	/**
	 * For example, "java.lang.String" gives
	 * "application/x-java-jvm-local-objectref;class=java.lang.String"; if the class cannot be
	 * loaded, the exception is swallowed and null is returned.
	 */
	public static DataFlavor createDataFlavorByClassCanonicalName(String classCanonicalName){
		DataFlavor df = null;
		try {
			df = new DataFlavor("application/x-java-jvm-local-objectref;class=" + classCanonicalName);
		} catch (ClassNotFoundException e) {
			
		}
		return df;
	}
	
	/**
	 * A null obj throws NullPointerException from getClass.
	 */
	public static DataFlavor createDataFlavor(Object obj){
		// the binary name, as nested, local and anonymous classes have no loadable canonical name
		return TransferableCustom.createDataFlavorByClassCanonicalName(obj.getClass().getName());
	}
}
