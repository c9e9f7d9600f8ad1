/*
 * Abstract base for an order inside an order collection. It keeps the product group id, a delivery
 * address, a back reference to the owning collection and a sequence number taken from a class-wide
 * counter when the order is built. Subclasses supply JSON loading, picture counting, split sums,
 * postage and free-postage limits, deletion of items, and processing with status updates.
 * ModelCart only itemizes orders whose exact class is ModelOrderPicture.
 */
package com.np.ImageUploader.core.model.order;

import com.google.gson.JsonObject;
import com.np.ImageUploader.core.controller.StatusUpdateAdapter;
import com.np.ImageUploader.core.model.ModelBase;
import com.renrolor.db.JdbcConnect;
import com.renrolor.libraries.FunctionResult;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

public abstract class ModelOrder implements ModelBase, Serializable {
	private static final long serialVersionUID = -5517335956026880297L;
	
	private ModelAddress addressDelivery;
	private int productGroupId;
	/**
	 * Shared by all orders in the running JVM. As a static field it is not serialized, so it
	 * restarts at 0 in a new JVM while deserialized orders keep their numbers.
	 */
	private static int uniqueOrderCounter = 0;
	private int uniqueOrderNo = 0;
	private ModelOrderCollection orderCollection = null;

	public ModelOrder(int productGroupId, ModelOrderCollection coll) {
		this.productGroupId = productGroupId;
		this.orderCollection = coll;
		// Pre-increment, so the first order built gets number 1, the next 2, and so on.
		this.uniqueOrderNo = ++uniqueOrderCounter;
	}

	protected ModelOrderCollection getColl() {
		return orderCollection;
	}

	public int getProductGroupId() {
		return productGroupId;
	}

	public abstract void setFromJson(JsonObject json);

	/**
	 * Split sums are computed against the given collection and can be limited to pictures in the
	 * shop cart; the return type is a map of maps from strings.
	 */
	public abstract HashMap<String, HashMap<String, Object>> getSplitSum(JdbcConnect conn, ModelOrderCollection coll, boolean onlyPicsInShopcart);
	
	public abstract int countPics(String type, boolean onlyPicsInShopcart);
	
	public abstract double getPostageCosts(JdbcConnect conn, boolean isDeliveryGermany);
	public abstract double getFreePostageBorder(JdbcConnect conn, boolean isDeliveryGermany);
	
	public ModelAddress getAddressDelivery() {
		return addressDelivery;
	}

	public void setAddressDelivery(ModelAddress addressDelivery) {
		this.addressDelivery = addressDelivery;
	}
	
	public abstract void deleteByProductId(int productId, int productGroupId, int parentGroupId);

	public abstract void deleteByLineItemText(int productId, int productGroupId, int parentGroupId, String lineItemText);

	public abstract FunctionResult process(StatusUpdateAdapter statusAdapter, int countCurrent, int totalPics, boolean isWeakSystem) throws ModelPicture.ModelPictureException, IOException, InterruptedException;

	public int getUniqueOrderNo() {
		return uniqueOrderNo;
	}
}
