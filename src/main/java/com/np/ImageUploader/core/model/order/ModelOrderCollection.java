/*
 * Holds one checkout's set of per-product-group orders, plus the settings they all share: delivery
 * address choice, express and neutral flags, voucher, payment, postage and order number. getOrder
 * looks an order up by product group or creates and appends one, so later counting, price merging
 * (getSplitSum) and deletion loops all reach it. process uploads the orders one after another and
 * feeds each a running picture count, so progress is measured against the whole collection. It
 * stops at the first failure or thread interruption. reset clears orders and settings, while
 * resetSettingsOnly keeps the orders.
 */
package com.np.ImageUploader.core.model.order;

import com.google.gson.JsonObject;
import com.np.ImageUploader.core.controller.ControllerUploadOrder;
import com.np.ImageUploader.core.controller.StatusUpdateAdapter;
import com.np.ImageUploader.core.model.ModelBase;
import com.np.ImageUploader.core.model.payment.ModelPayment;
import com.renrolor.db.JdbcConnect;
import com.renrolor.libraries.FunctionResult;
import com.renrolor.libraries.OSUtilities;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModelOrderCollection implements ModelBase, Serializable {
	
	private static Logger 			log								= LogManager.getLogger();
	
	private static final long serialVersionUID = 7811381096990657636L;
	
	/**
	 * Never null once constructed, because the constructor runs reset, which assigns a fresh
	 * vector.
	 */
	private Vector<ModelOrder> 	orders;

	/**
	 * -1 marks an order number not yet assigned; resetSettingsOnly restores it and clears
	 * orderNoTxt.
	 */
	private int 				    	orderNo = -1;
	private int															orderIdWeb = -1;
	private String 				  	orderNoTxt = "";

	private ModelAddress 		  	addressDelivery;
	/**
	 * When true, getAddressDeliveryFinal uses addressDelivery; when false, it uses the customer's
	 * own address.
	 */
	private boolean 				  	diffDeliveryAddress;
	private int 						  	selectedItemLastDelAddr;
	private ModelAddress 		  	addrSelectedLastDelAddr;
	
	private boolean						 	neutralDelivery						= false;				
	private boolean							expressProduction					= false;
	private boolean							expressDelivery1					= false;
	private boolean							expressDelivery2					= false;
	private boolean 						hasOptionFilenameOnly					= false;
	private boolean 						hasOptionNoBacksideTxt					= false;

	private ModelVoucher 		  	voucher = new ModelVoucher();
	
	private boolean 				  	acceptMarketing = false;
	
	private double											postageAmount;
	
	private ModelPayment 					payment;
	
	/**
	 * Calls reset so the orders vector, addresses, payment and voucher exist before any getter is
	 * used.
	 */
	public ModelOrderCollection() {
		reset();
	}
	
	public void reset() {
		orders = new Vector<ModelOrder>();
		resetSettingsOnly();
	}
	
	public int getOrderNo() {
		return orderNo;
	}
	
	public boolean hasAcceptMarketing() {
		return acceptMarketing;
	}
	
	public void setAcceptMarketing(boolean acceptMarketing) {
		this.acceptMarketing = acceptMarketing;
	}
	
	public String getOrderNoTxt() {
		return orderNoTxt;
	}
	
	/**
	 * The text form gets a platform prefix: 1234 becomes "N1234" on Windows, "A1234" on macOS and
	 * plain "1234" elsewhere.
	 */
	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
		String prefix = "";
		if (OSUtilities.isWindows()) {
			prefix = "N";
		} else if (OSUtilities.isMac()){
			prefix = "A";
		}
		this.orderNoTxt = prefix + this.orderNo;
	}
	
	/**
	 * Leaves the orders, marketing consent, both file options, orderIdWeb, postage and
	 * selectedItemLastDelAddr unchanged. orderNo is assigned directly rather than through
	 * setOrderNo, so orderNoTxt is cleared to "" instead of getting a prefix.
	 */
	public void resetSettingsOnly() {		
		addressDelivery              = new ModelAddress();		
		addrSelectedLastDelAddr      = new ModelAddress();
		setDiffDeliveryAddress(false);
		payment = new ModelPayment();
		setExpressDelivery1(false);
		setExpressDelivery2(false);
		setExpressProduction(false);
		setNeutralDelivery(false);
		orderNo = -1;
		orderNoTxt = "";
		setVoucher(new ModelVoucher());
	}
	
	public int getSelectedItemLastDelAddr() {
		return selectedItemLastDelAddr;
	}
	
	public void setSelectedLastDelAddr(int selectedItemLastDelAddr, ModelAddress addrSelectedLastDelAddr) {
		this.selectedItemLastDelAddr = selectedItemLastDelAddr;
		this.addrSelectedLastDelAddr = addrSelectedLastDelAddr;
	}
	
	public ModelAddress getAddrSelectedLastDelAddr() {
		return addrSelectedLastDelAddr;
	}
	
	public boolean isDiffDeliveryAddress() {
		return diffDeliveryAddress;
	}
	
	/**
	 * Decided from the effective address, so a separate delivery address that was never filled in
	 * falls back to the customer's address.
	 */
	public boolean isDeliveryGermany(ModelCustomer cust) {
	  return getAddressDeliveryEffective(cust).isGermany();
	}
	
	public void setDiffDeliveryAddress(boolean diffDeliveryAddress) {
		this.diffDeliveryAddress = diffDeliveryAddress;
	}
	
	public void addOrder(ModelOrder order) {
		this.orders.addElement(order);
	}
	
	public Vector<ModelOrder> getOrders() {
		return orders;
	}
	
	public ModelAddress getAddressDelivery() {
		return addressDelivery;
	}
	
	/**
	 * Picks by the diffDeliveryAddress flag alone, even if the chosen address is empty. cust is
	 * dereferenced when the flag is false, so a null customer throws there.
	 */
	public ModelAddress getAddressDeliveryFinal(ModelCustomer cust) {
		ModelAddress addr = new ModelAddress();
		if (isDiffDeliveryAddress()) {
			addr = addressDelivery;
		} else {
			addr = cust.getAddressCust();
		}
		return addr;
	}
	
	/**
	 * If the address chosen by getAddressDeliveryFinal reports wasSet() false, the customer's
	 * address is returned instead. So with the flag on and an empty delivery address, the
	 * customer's address still comes back.
	 */
	public ModelAddress getAddressDeliveryEffective(ModelCustomer cust) {
		ModelAddress addr = getAddressDeliveryFinal(cust);
		if (!addr.wasSet()) {
			addr = cust.getAddressCust();
		}
		return addr;
	}
	
	public void setAddressDelivery(ModelAddress address) {
		this.addressDelivery = address;
	}
	
	/**
	 * Returns null when no order has been added.
	 */
	public ModelOrder getFirstOrder() {
		ModelOrder order = null;
		if (!this.orders.isEmpty()) {
			order = this.orders.get(0);
		}
		return order;
	}
	
	/**
	 * Returns the first order whose product group matches. Otherwise it builds a
	 * ModelOrderPicture, since the switch has only a default branch, and appends it. It therefore
	 * never returns null, and repeated calls with the same id return the same instance.
	 */
	public ModelOrder getOrder(int productGroupId) {
		ModelOrder order = null;
		if (!this.orders.isEmpty()) {
			for (ModelOrder ord : this.orders) {
				if (ord.getProductGroupId() == productGroupId) {
					order = ord;
					break;
				}
			}
		}
		if (order == null) { 
			switch (productGroupId) {
				default: order = new ModelOrderPicture(productGroupId, this);
			}
			
			// a newly created order is registered in the collection right away
			addOrder(order);
		}
		return order;
	}
	
	@Override
	public void setFromJson(JsonObject json) {
		;
	}
	
	/**
	 * Sum of each order's own count for the given type and shopcart filter.
	 */
	public int countPics(String type, boolean onlyPicsInShopcart) {
		int count = 0;
		for (ModelOrder order : getOrders()) {
			count+=order.countPics(type, onlyPicsInShopcart);
		}
		return count;
	}

	/**
	 * Merges the per-order maps keyed by string. The first inner map seen for a key is stored as
	 * is, and later sums are written into that same object. Example: a key with count 3 and
	 * total_price 1.50 in one order and count 2 and 1.00 in another ends as count 5 and
	 * total_price 2.50.
	 */
	public HashMap< String, HashMap<String, Object> > getSplitSum(JdbcConnect conn, boolean onlyPicsInShopcart) {
		HashMap< String, HashMap<String, Object> > map = new HashMap< String, HashMap<String,Object> >();
		
		Iterator<Map.Entry<String, HashMap<String, Object>>> iterator;
		Map.Entry<String, HashMap<String, Object>> entry;
		String key;
		HashMap<String, Object> value;
		
		for (ModelOrder order : orders) {
			HashMap< String, HashMap<String, Object> > mapOrder = order.getSplitSum(conn, this, onlyPicsInShopcart);
			iterator = mapOrder.entrySet().iterator();
			while (iterator.hasNext()) {
				entry = iterator.next();
				key = entry.getKey();
				value = entry.getValue();
				if (map.containsKey(key)) {
					HashMap<String, Object> mapentry = map.get(key);
					// The casts require "count" to hold an Integer and "total_price" a Double; any
					// other type throws ClassCastException.
					mapentry.put("count", (int)mapentry.get("count") + (int)value.get("count"));
					mapentry.put("total_price", (double)mapentry.get("total_price" ) + (double)value.get("total_price") );
				} else {
					map.put(key, value);
				}
			}
		}
		
		return map;
	}

	public ModelPayment getPayment() {
		return payment;
	}

	/**
	 * Delegates to every order, so each one removes its own matching entries.
	 */
	public void deleteByProductId(int productId, int productGroupId, int parentGroupId) {
		for (ModelOrder order : orders) {
			order.deleteByProductId(productId, productGroupId, parentGroupId);	
		}
	}

	public void deleteByLineItemText(int productId, int productGroupId, int parentGroupId, String itemTxt) {
		for (ModelOrder order : orders) {
			order.deleteByLineItemText(productId, productGroupId, parentGroupId, itemTxt);
		}
	}

	public FunctionResult process(StatusUpdateAdapter statusAdapter) throws ModelPicture.ModelPictureException, IOException, InterruptedException {
		// Only files in the shopcart are counted. With two orders of 3 and 5 files, the second
		// order starts at countCurrent 3 of totalPics 8.
		int totalPics = this.countPics("files", true), countCurrent = 0, countOrder = 0;
		FunctionResult result;

		boolean isWeakSystem = ControllerUploadOrder.isWeakSystem();
		statusAdapter.setStatus("Ihre Bestellung wird hochgeladen. - Bitte unterbrechen Sie den Vorgang nicht.", 0);

		result = new FunctionResult(true);
		for (ModelOrder order : orders) {
			countOrder = order.countPics("files" ,true);
			// The offset and total let each order report progress on the collection-wide scale
			// rather than restarting at zero.
			FunctionResult res = order.process(statusAdapter, countCurrent, totalPics, isWeakSystem);
			if (!res.isTrue()) {
				// Keeps only File elements from the "files" entry; a missing or differently typed
				// entry gives an empty list and takes the generic branch below.
				Object obj = res.get("files");
				Vector<File> files = new Vector<File>();
				if (obj instanceof Vector<?>) {
					for (Object o : (Vector<?>)obj) {
						if (o instanceof File) {
							files.add((File)o);
						}
					}
				}
				Vector<String> msgs = new Vector<String>();
				if (!files.isEmpty()) {
					for (File file : files) {
						String filename = file.getPath();
						// A file that no longer exists gets a "not found" line; an existing one
						// gets a "could not be processed" line.
						if (!file.exists()) {
							msgs.add("Die Datei '" + filename + "' konnte nicht gefunden werden." );
						} else {
							msgs.add("Die Datei '" + filename + "' konnte nicht verarbeitet werden." );
						}
					}					
					// Adds "..." once the number of reported files reaches
					// ModelOrderPicture.MAX_PROCESSING_ERRORS.
					if (files.size() >= ModelOrderPicture.MAX_PROCESSING_ERRORS) {
						msgs.add("...");
					}
					msgs.add("Bitte prüfen Sie diese Bilddatei(en) und starten den Bestellabschluss erneut.");

					// The detail lines go under "messages_txt"; the failure text set here is a
					// fixed string.
					result.setFailed(50, "Fehler: you-should-not-see-this");
					result.put("messages_txt", msgs);
				} else {
					// Without file details, the order's own result is copied. Code 51 is used only
					// when that result carries an empty message.
					result.set(res);
					if ("".equals(result.getMessageTxt())) {
						result.setFailed(51, "Unbekannter Fehler bei Dateiverarbeitung aufgetreten.");
					}
				}
			}
			// Advances even after a failure, before the loop decides whether to stop.
			countCurrent += countOrder;
			
			// Checked after every order; an interruption overrides the result with code 35, even
			// when that order succeeded.
			if (Thread.currentThread().isInterrupted()) {
				log.info("Aborting process oc.process");
				result.setFailed(35, "Der Auftragsversand wurde durch den Anwender abgebrochen.");
				break;
			}

			// Stops at the first failed order, so later orders are not uploaded.
			if (!result.isTrue()) {
				break;
			} 
		}
		return result;	
	}

	public boolean isNeutralDelivery() {
		return neutralDelivery;
	}

	public void setNeutralDelivery(boolean neutralDelivery) {
		this.neutralDelivery = neutralDelivery;
	}

	public boolean isExpressProduction() {
		return expressProduction;
	}

	public void setExpressProduction(boolean expressProduction) {
		this.expressProduction = expressProduction;
	}
	
	/**
	 * True if either express delivery variant is set.
	 */
	public boolean isExpressDeliveryAny() {
		return isExpressDelivery1() || isExpressDelivery2();
	}

	public boolean isExpressDelivery1() {
		return expressDelivery1;
	}

	public void setExpressDelivery1(boolean expressDelivery1) {
		this.expressDelivery1 = expressDelivery1;
	}

	public boolean isExpressDelivery2() {
		return expressDelivery2;
	}

	public void setExpressDelivery2(boolean expressDelivery2) {
		this.expressDelivery2 = expressDelivery2;
	}
	
	public boolean isOptionFilenameOnly() {
		return hasOptionFilenameOnly;
	}
	
	public void setOptionFilenameOnly(boolean checked) {
		if (this.hasOptionFilenameOnly != checked) { 
			this.hasOptionFilenameOnly = checked;
		}
	}
	
	public boolean isOptionNoBacksideTxt() {
		return hasOptionNoBacksideTxt;
	}
	
	public void setOptionNoBacksideTxt(boolean checked) {
		if (this.hasOptionNoBacksideTxt != checked) { 
			this.hasOptionNoBacksideTxt = checked;
		}
	}

	public ModelVoucher getVoucher() {
		return voucher;
	}

	public void setVoucher(ModelVoucher voucher) {
		this.voucher = voucher;
	}

	public void setOrderIdWeb(int orderIdWeb) {
		this.orderIdWeb = orderIdWeb;
	}
	
	public int getOrderIdWeb() {
		return orderIdWeb;
	}

	public void setPostageAmount(double postageAmount) {
		this.postageAmount  = postageAmount;
	}

	public double getPostageAmount() {
		return postageAmount;
	}

}
