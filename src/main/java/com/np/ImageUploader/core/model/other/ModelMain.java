/*
 * Keeps the main session state: the order collection, the customer and the last folder chosen in
 * the file-select dialog. Registered listeners are notified synchronously each time that folder is
 * set, with ACTION_FILELIST_UPDATE as the action command. resetData clears the state in place.
 */
package com.np.ImageUploader.core.model.other;

import com.np.ImageUploader.core.model.order.ModelCustomer;
import com.np.ImageUploader.core.model.order.ModelOrderCollection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModelMain implements Serializable {

    private static Logger log = LogManager.getLogger();
	
	private static final long serialVersionUID = 7615394007078696685L;
	
	public final static String ACTION_FILELIST_UPDATE = "ACTION_FILELIST_UPDATE";
	
	private String folderFileSelect = "";	//last selected folder for opening filelist file select window
	private ModelOrderCollection orderCollect;
	private ModelCustomer customer;
	
	/**
	 * Listeners are only ever added; registering the same one twice makes it fire twice per
	 * update.
	 */
	private ArrayList <ActionListener> listenerUpdateFileList = new ArrayList<>();
	
	
	public ModelMain() 
	{
		// On construction orderCollect is still null, so resetData creates a new collection here.
		resetData();
	} 
	
	public void addListener(ActionListener listener)
	{
		listenerUpdateFileList.add(listener);
	}

	public void resetData() 
	{
		// Reusing the existing collection via reset() means references obtained earlier from
		// getOrderCollect still point at the live object.
		if(orderCollect == null) orderCollect = new ModelOrderCollection();
		else orderCollect.reset();
		customer = new ModelCustomer();

		folderFileSelect = "";
	}

	public ModelCustomer getCustomer() {
		return customer;
	}

	public void setCustomer(ModelCustomer customer) {
		// Null is replaced by an empty customer, so getCustomer never returns null after this
		// call.
		if (customer==null) this.customer = new ModelCustomer();
		else 				this.customer = customer;
	}

	public String getFileSelectFolder() {
		return folderFileSelect;
	}

	public void setFileSelectFolder(String folderFileSelect) {
		log.debug("setFileSelectFolder::folderFileSelect = "+folderFileSelect);
		// Null becomes "" so getFileSelectFolder never returns null.
		if (folderFileSelect==null) folderFileSelect = "";
		this.folderFileSelect = folderFileSelect;
		int count=0;
		for (ActionListener l : listenerUpdateFileList) {
			count++;
			log.debug("setFileSelectFolder::Firing ACTION_FILELIST_UPDATE (count = "+count+")");
			// Listeners run on the caller's thread in registration order, with this model as the
			// event source.
			l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, ACTION_FILELIST_UPDATE));
		}
		// count is the number of listeners notified; zero only logs an error and the folder is
		// still stored.
		if (count == 0) log.error("ERROR: setFileSelectFolder::Have NOT found any listeners to call !!!");
	}
	
	public ModelOrderCollection getOrderCollect() {
		return orderCollect;
	}

	public void setOrderCollect(ModelOrderCollection coll) {
		orderCollect = coll;
	}

}
