/*
 * Holds one set of bank-account details for direct debit: IBAN, BIC, bank name, holder and the
 * account row id. They are set through setters, the bulk set method or JSON. IBAN and BIC are
 * normalised on every write path by removing all whitespace.
 */
package com.np.ImageUploader.core.model.payment;

import com.google.gson.JsonObject;
import com.np.ImageUploader.core.model.ModelBase;
import com.renrolor.libraries.JsonUtilities;

import java.io.Serializable;

public class ModelPaymentDebit implements ModelBase, Serializable{

	
	private static final long serialVersionUID = 4038915197641053370L;
	
	private String iban="";
	private String bic="";
	private String bankname="";
	private String accountHolder="";
	/**
	 * -1 means the details are not linked to a stored customer_account row.
	 */
	private int id=-1;		//id aus datenbank tabelle customer_account
	

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ModelPaymentDebit(){
	}
	
	/**
	 * Delegates to set, so IBAN and BIC get the same whitespace stripping as the setters.
	 */
	public ModelPaymentDebit(String iban, String bic, String bankname, String accountHolder, int nCustomerAccountId){
		set(iban, bic, bankname, accountHolder, nCustomerAccountId);
	}	
	
	public void set(String iban, String bic, String bankname, String accountHolder, int id) {
		setIban(iban);
		setBic(bic);
		setBankname(bankname);
		setAccountHolder(accountHolder);
		setId(id);
	}

	

	public String getIban() {
		return iban;
	}
	public String getBic() {
		return bic;
	}
	public String getBankname() {
		return bankname;
	}
	public String getAccountHolder() {
		return accountHolder;
	}


	@Override
	public void setFromJson(JsonObject json){
		setIban(JsonUtilities.getJsonElementStringNull(json.get("iban"), ""));
		setBic(JsonUtilities.getJsonElementStringNull(json.get("bic"), ""));
		// Missing strings become "" and a missing customer_account_id becomes -1, so the fields
		// are never null from this path.
		setBankname(JsonUtilities.getJsonElementStringNull(json.get("bank_name"), ""));
		setAccountHolder(JsonUtilities.getJsonElementStringNull(json.get("account_owner_name"), ""));
		setId( JsonUtilities.getJsonElementIntNull(json.get("customer_account_id"), -1) );
	}


	/**
	 * "DE12 3456 7890" is stored as "DE1234567890"; a null argument throws NullPointerException.
	 */
	public void setIban(String iban) {
		//spaces aus dem iban-string entfernen
		this.iban = iban.trim().replaceAll("\\s", "");
	}
	public void setBic(String bic) {
		// All whitespace, including internal spaces, is removed, the same way as for the IBAN.
		this.bic = bic.trim().replaceAll("\\s","");
	}
	public void setBankname(String bankname) {
		this.bankname = bankname;
	}
	public void setAccountHolder(String accountHolder) {
		this.accountHolder = accountHolder;
	}

	
}
