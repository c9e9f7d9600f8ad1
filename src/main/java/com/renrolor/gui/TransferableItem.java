/*
 * Pairs an object with the DataFlavor it is offered under; both are fixed at construction.
 */
package com.renrolor.gui;

import java.awt.datatransfer.DataFlavor;

public class TransferableItem { 
	private DataFlavor flavor;
	private Object item;
	public TransferableItem(Object item, DataFlavor flavor) {
		this.flavor = flavor;
		this.item = item;
	}
	public DataFlavor getDataFlavor() {	return flavor; }
	public Object getItem() {return item;	}
}
