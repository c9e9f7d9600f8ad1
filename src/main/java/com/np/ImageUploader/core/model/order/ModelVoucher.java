/*
 * Models a discount voucher and computes the discount it grants on a shopping cart. The
 * constructor or set() fills the scalar terms, and addAllowedProductGroups and addAllowedProducts
 * fill the eligibility lists. calculateDiscount then gets the eligible amount from
 * getDiscountRelevantOrderAmount, checks the minimum order amount, and turns a fixed or percentage
 * reduction into a negative amount capped at that eligible amount.
 */
package com.np.ImageUploader.core.model.order;

import com.google.gson.JsonObject;
import com.np.ImageUploader.core.model.ModelBase;
import com.renrolor.db.JdbcConnect;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class ModelVoucher implements ModelBase, Serializable{

	
	private static final long serialVersionUID = -5751321451093460569L;
	private int voucherId=-1;
	private String voucherCode="";
	private double minOrderAmount=0.0d;
	private boolean hasScopeNewCustomersOnly=false;
	private boolean hasScopeWithoutPostage=false;
	private Double reductionPriceFix;		//	Folgende beiden Felder sind mutual exclusive
	private Double reductionPricePct;
	
	private boolean isValid=false;
	
	/**
	 * A group id of -1 in this list makes every cart row eligible, whatever its own group.
	 */
	private Vector<Integer> allowedProductGroups = new Vector<>();
	private Vector<Integer> allowedProducts = new Vector<>();
	
	
	public ModelVoucher (){}
	
	public ModelVoucher(	int voucherId, String voucherCode, double minOrderAmount, boolean hasScopeNewCustomersOnly, boolean hasScopeWithoutPostage,
							Double reductionPriceFix, Double reductionPricePct, boolean isValid)
	{
		set(voucherId, voucherCode, minOrderAmount, hasScopeNewCustomersOnly, hasScopeWithoutPostage, reductionPriceFix, reductionPricePct, isValid);
	}
	
	/**
	 * Overwrites every scalar term but leaves both allowed lists untouched, so a reused instance
	 * keeps its earlier eligibility entries.
	 */
	public void set(	int voucherId, String voucherCode, double minOrderAmount, boolean hasScopeNewCustomersOnly, boolean hasScopeWithoutPostage,
						Double reductionPriceFix, Double reductionPricePct, boolean isValid
						)
	{
		this.voucherId=voucherId;
		this.voucherCode=voucherCode;
		this.minOrderAmount=minOrderAmount;
		this.hasScopeNewCustomersOnly=hasScopeNewCustomersOnly;
		this.hasScopeWithoutPostage = hasScopeWithoutPostage;
		this.reductionPriceFix = reductionPriceFix;
		this.reductionPricePct = reductionPricePct;
		this.isValid=isValid;
	}
	
	
	/**
	 * Appends without removing duplicates; duplicates do not change results because eligibility
	 * only uses contains.
	 */
	public void addAllowedProductGroups( Vector<Integer> productGroups){
		allowedProductGroups.addAll(productGroups);
	}
	
	
	public void addAllowedProducts( Vector<Integer> products){
		allowedProducts.addAll(products);
	}
	
	@Override
	public void setFromJson(JsonObject json){
	}
	
	public String getVoucherCode() {
		return voucherCode;
	}
	public void setVoucherCode(String voucherCode) {
		this.voucherCode = voucherCode;
	}
	public boolean isValid() {
		return isValid;
	}
	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}
	public int getVoucherId() {
		return voucherId;
	}
	public double getMinOrderAmount() {
		return minOrderAmount;
	}
	public boolean isHasScopeNewCustomersOnly() {
		return hasScopeNewCustomersOnly;
	}
	public boolean isHasScopeWithoutPostage() {
		return hasScopeWithoutPostage;
	}
	public Double getReductionPriceFix() {
		return reductionPriceFix;
	}
	public Double getReductionPricePct() {
		return reductionPricePct;
	}
	public void setVoucherId(int voucherId) {
		this.voucherId = voucherId;
	}
	public void setMinOrderAmount(double minOrderAmount) {
		this.minOrderAmount = minOrderAmount;
	}
	public void setScopeNewCustomersOnly(boolean hasScopeNewCustomersOnly) {
		this.hasScopeNewCustomersOnly = hasScopeNewCustomersOnly;
	}
	public void setScopeWithoutPostage(boolean hasScopeWithoutPostage) {
		this.hasScopeWithoutPostage = hasScopeWithoutPostage;
	}
	public void setReductionPriceFix(Double reductionPriceFix) {
		this.reductionPriceFix = reductionPriceFix;
	}
	public void setReductionPricePct(Double reductionPricePct) {
		this.reductionPricePct = reductionPricePct;
	}

	/**
	 * Returns a non-positive amount meant to be added to the order total. It is 0.0 when no
	 * voucher is set, the minimum is not reached, or no positive reduction is configured.
	 */
	public double calculateDiscount(JdbcConnect conn, double postageAmount, LinkedHashMap<String, ModelCartRow> cartRows){
		double discount=0.0d;
		double relevantAmount = getDiscountRelevantOrderAmount(conn, postageAmount, cartRows);

		if(relevantAmount >= getMinOrderAmount()){
			// A non-null fixed reduction wins even if it is zero or negative, and the percentage
			// is then ignored. For a percentage, 45.50 eligible at 10 gives Math.round(455.0) =
			// 455, so the discount is -4.55, rounded to cents.
			if(getReductionPriceFix() != null){
				//calc absolute price amount reduction
				if(getReductionPriceFix() > 0){
					discount=-getReductionPriceFix();
				}
			}else if(getReductionPricePct() != null){
				//calc relative (percent) price amount reduction
				discount = -Math.round(relevantAmount * getReductionPricePct()) / 100.0;
			}
		}

		//Apply overflow
		if(relevantAmount >= 0 && -discount > relevantAmount) discount = -relevantAmount;
				
		// The cap above keeps the discount from exceeding the eligible amount, so a fixed 20.0 on
		// 15.0 becomes -15.0. It is skipped for the -1 no-voucher result.
		return discount;
	}

	
	private double getDiscountRelevantOrderAmount(JdbcConnect conn, double postageAmount, LinkedHashMap<String, ModelCartRow> cartRows){
		
		// The -1 result fails the minimum check in calculateDiscount whenever the minimum is
		// non-negative, so no reduction is granted.
		if(voucherId == -1 || "".equals(voucherCode)) return -1;	//no voucher set, therefore no calc possible
		
		double relevantAmount=0.0d;
		
		for(Map.Entry<String, ModelCartRow> rowEntry : cartRows.entrySet()){
			ModelCartRow row = rowEntry.getValue();
						
			// A row is added once even if it matches several of these conditions.
			if(allowedProductGroups.contains(row.getProductGroupId()) 
					|| allowedProductGroups.contains(-1)
					|| allowedProducts.contains(row.getProductId()))
			{
				relevantAmount += row.getRowTotal();
			}			
		}

		// Postage counts by default. The scope flag excludes it from both the minimum check and
		// the percentage base.
		if(!isHasScopeWithoutPostage()){
			//calc postage amount
			relevantAmount+=postageAmount;
		}
		
		return relevantAmount;
	}

}
