/*
 * Stores the chosen payment method as its display label, together with the direct-debit details.
 * Two debit records are kept: the one being entered and the one chosen earlier. The selection
 * index decides which one getPaymentDebitFinal returns.
 */
package com.np.ImageUploader.core.model.payment;

import com.google.gson.JsonObject;
import com.np.ImageUploader.core.controller.ControllerPayment;
import com.np.ImageUploader.core.model.ModelBase;
import com.renrolor.libraries.JsonUtilities;

import java.io.Serializable;

public class ModelPayment implements ModelBase, Serializable{

	
	private static final long serialVersionUID = 1684841562095680448L;

	private String paymentType;
	private ModelPaymentDebit paymentDebit;
	
	/**
	 * 0 selects paymentDebit in getPaymentDebitFinal; any other value selects
	 * paymentDebitSelectedLast.
	 */
	private int selectedItemLastPaymentDebit;
	private ModelPaymentDebit paymentDebitSelectedLast;
	
	/**
	 * These labels are also the stored values, so the is...Selected checks compare against these
	 * exact strings.
	 */
	public static String paymentTypePaypal = "PayPal";
	public static String paymentTypeDebit = "Bankeinzug / Sepa";
	public static String paymentTypeInvoice = "Rechnung";

	
	public static String getPaymentTypePrepaid(){
		// The label is built on each call from the current discount percentage, so it is not a
		// fixed constant like the other types.
		String skontoPrepaidPctTxt = ControllerPayment.getSkontoPrepaidPctAsString();
		return skontoPrepaidPctTxt+ "% Skonto bei Direktüberweisung | Vorkasse";
	}
	
	public ModelPayment(){
		reset();
	}
	
	
	public void reset(){
		// PayPal is the default after construction or reset, and both debit records start empty.
		paymentType=paymentTypePaypal;
		paymentDebit = new ModelPaymentDebit();
		paymentDebitSelectedLast = new ModelPaymentDebit();		//paymentType=paymentTypeDebit: vorher eingegebene Daten merken
		selectedItemLastPaymentDebit=0;
	}
	
	public String getPaymentType() {
		return paymentType;
	}
	
	
	public ModelPaymentDebit getPaymentDebit() {
		return paymentDebit;
	}
	
	
	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}
	
	
	@Override
	public void setFromJson(JsonObject json){
		setPaymentType(JsonUtilities.getJsonElementStringNull(json.get("xxxx-todo"), ""));
	}

	public boolean isPaymentDebitSelected(){
		return paymentTypeDebit.equals(getPaymentType());
	}
	public boolean isPaymentPaypalSelected(){
		return paymentTypePaypal.equals(getPaymentType());
	}
	public boolean isPaymentInvoiceSelected(){
		return paymentTypeInvoice.equals(getPaymentType());
	}
	public boolean isPaymentPrepaidSelected(){
		// This only matches if the stored type was produced with the same percentage text that is
		// current now.
		return getPaymentTypePrepaid().equals(getPaymentType());
	}


	public int getSelectedItemLastPayment() {
		return selectedItemLastPaymentDebit;
	}


	public ModelPaymentDebit getPaymentDebitSelectedLast() {
		return paymentDebitSelectedLast;
	}


	/**
	 * All three values are replaced together so the index and the two records stay consistent.
	 */
	public void setPaymentDebit(int selectedItemLastPaymentDebit,
			ModelPaymentDebit paymentDebit,  ModelPaymentDebit paymentDebitSelectedLast) {
		this.selectedItemLastPaymentDebit = selectedItemLastPaymentDebit;
		this.paymentDebit = paymentDebit;
		this.paymentDebitSelectedLast = paymentDebitSelectedLast;
	}

	
	public ModelPaymentDebit getPaymentDebitFinal(){
		// With index 0 the freshly entered details are used; with, for example, 2 the earlier
		// chosen record is returned.
		return (selectedItemLastPaymentDebit==0 ? paymentDebit : paymentDebitSelectedLast);
	}
}
