/*
 * Holds one saved order's summary: its name, creation date and order number, plus the folder and
 * file it was stored in. Instances are serialized to disk and read back to list orders, sorted
 * newest first through compareTo. The copy constructor copies only the name, date and order
 * number, so the copy's folder and file stay null.
 */
package com.np.ImageUploader.order.model;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

public class ModelOrderLoad implements Comparable<ModelOrderLoad>, Serializable {
	private static final long serialVersionUID = 5192862384107773021L;
	
	private String				orderName				= "";
	private Date 				dateCreated				= null;
	private String				orderNo					= "";
	
	// define some run time items
	private File				storeOrderFolder;
	private File				storeOrderFile;

	public ModelOrderLoad(ModelOrderLoad mol) {
		set(mol.getOrderName(), mol.getDateCreated(), mol.orderNo);
	}

	public ModelOrderLoad(String name, Date created, String orderNo) {
		set(name, created, orderNo);
	}

	public void set(String name, Date created, String orderNo) {
		this.orderName		= name;
		this.dateCreated	= created;
		this.orderNo		= orderNo;
	}

	public String getOrderName() {
		return orderName;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	@Override
	public int compareTo(ModelOrderLoad o) {
		// Negating the date comparison sorts newer orders first; both dates must be non-null or
		// this throws.
		return -dateCreated.compareTo(o.dateCreated);
	}

	public String getOrderNo() {
		return orderNo;
	}

	public File getStoreOrderFolder() {
		return storeOrderFolder;
	}

	public void setStoreOrderFolder(File storeOrderFolder) {
		this.storeOrderFolder = storeOrderFolder;
	}

	public File getStoreOrderFile() {
		return storeOrderFile;
	}

	public void setStoreOrderFile(File storeOrderFile) {
		this.storeOrderFile = storeOrderFile;
	}

	/**
	 * Whole days since creation, truncated by integer division: 47 hours gives 1. A creation date
	 * less than a day ahead of now gives 0, and one further ahead gives a negative age.
	 */
	public long getAgeDays() {
		Date created = getDateCreated();
		Date now = new Date();
		long ageSec = (now.getTime() - created.getTime()) / 1000;
		long days = ageSec / 24 / 3600;
		return days;
	}
}
