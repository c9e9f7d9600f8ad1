/*
 * Holds one postal address as plain string fields, plus the id of a last delivery address and a
 * flag that records whether any value was ever set. The fields can be filled from a JSON object,
 * copied from another address, or read from a PanelAddressSub, and each of these paths raises the
 * flag. wasSet later reports whether the address is still in its untouched default state.
 * isGermany treats both "Deutschland" and an empty country as German, so a fresh address counts as
 * German.
 */
package com.np.ImageUploader.core.model.order;

import com.google.gson.JsonObject;
import com.np.ImageUploader.core.model.ModelBase;
import com.np.ImageUploader.core.view.PanelAddressSub;
import com.renrolor.libraries.JsonUtilities;

import java.io.Serializable;

public class ModelAddress implements ModelBase, Serializable {
	private static final long serialVersionUID = 8931961100183131236L;

	private String company = "";
	private String firstname = "";
	private String lastname = "";
	private String street = "";
	private String houseno = "";
	private String addressExtension1 = "";
	private String postcode = "";
	private String city = "";
	private String country = "";

	/**
	 * Defaults to -1 and is only written by setFromJson (key "nLastDelAddressId") or its setter;
	 * setByAddress and setByPanel leave it unchanged.
	 */
	private int addrIdLastDelAddr = -1;
	/**
	 * Starts false and becomes true through every setter except setAddressExtension1, and through
	 * the three bulk fill methods; it is never reset to false.
	 */
	private boolean valueSet = false;
	
	/**
	 * Reads a flat JSON object whose keys use the s/n prefixes below; each read passes a fallback
	 * (-1 for the id, an empty string for text) to JsonUtilities. The flag is set even if no key
	 * is present.
	 */
	public void setFromJson(JsonObject json) {
		setAddrIdLastDelAddr(JsonUtilities.getJsonElementIntNull(json.get("nLastDelAddressId"), -1));
		setCompany(JsonUtilities.getJsonElementStringNull(json.get("sCompany"), ""));
		setCompany(JsonUtilities.getJsonElementStringNull(json.get("sCompany"), ""));
		setFirstname(JsonUtilities.getJsonElementStringNull(json.get("sFirstname"), ""));
		setLastname(JsonUtilities.getJsonElementStringNull(json.get("sSurname"), ""));
		setStreet(JsonUtilities.getJsonElementStringNull(json.get("sStreet"), ""));
		setHouseno(JsonUtilities.getJsonElementStringNull(json.get("sHouseNo"), ""));
		setAddressExtension1(JsonUtilities.getJsonElementStringNull(json.get("sAddressExtension1"), ""));
		setPostcode(JsonUtilities.getJsonElementStringNull(json.get("sPostcode"), ""));
		setCity(JsonUtilities.getJsonElementStringNull(json.get("sCity"), ""));
		setCountry(JsonUtilities.getJsonElementStringNull(json.get("sCountry"), ""));
		
		valueSet = true;
	}
	
	public int getAddrIdLastDelAddr() {
		return addrIdLastDelAddr;
	}

	public void setAddrIdLastDelAddr(int addrIdLastDelAddr) {
		this.addrIdLastDelAddr = addrIdLastDelAddr;
		valueSet = true;
	}

	/**
	 * Copies the nine text fields from another address, but not its addrIdLastDelAddr or its own
	 * valueSet state.
	 */
	public void setByAddress(ModelAddress address) {
		setCompany(address.getCompany());
		setLastname(address.getLastname());
		setFirstname(address.getFirstname());
		setStreet(address.getStreet());
		setHouseno(address.getHouseno());
		setAddressExtension1(address.getAddressExtension1());
		setCity(address.getCity());
		setPostcode(address.getPostcode());
		setCountry(address.getCountry());
		valueSet = true;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
		valueSet = true;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
		valueSet = true;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
		valueSet = true;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
		valueSet = true;
	}

	public String getHouseno() {
		return houseno;
	}

	public void setHouseno(String houseno) {
		this.houseno = houseno;
		valueSet = true;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
		valueSet = true;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
		valueSet = true;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
		valueSet = true;
	}

	/**
	 * Pulls the same nine text fields from the panel's getters, so the model mirrors what is
	 * currently entered there.
	 */
	public void setByPanel(PanelAddressSub panel) {
		setCompany(panel.getCompany());
		setFirstname(panel.getFirstname());
		setLastname(panel.getLastname());
		setStreet(panel.getStreet());
		setHouseno(panel.getHouseno());
		setAddressExtension1(panel.getAddressExtension1());
		setPostcode(panel.getPostcode());
		setCity(panel.getCity());
		setCountry(panel.getCountry());
		valueSet = true;
	}

	/**
	 * Object.clone copies every field as is, including valueSet and addrIdLastDelAddr; the copy
	 * shares the same String instances.
	 */
	public ModelAddress clone() throws CloneNotSupportedException {
		return (ModelAddress) super.clone();
	}

	/**
	 * A null country gives false, because neither literal equals null; an empty string gives true,
	 * e.g. a never-set address.
	 */
	public boolean isGermany() {
		return "Deutschland".equals(getCountry()) || "".equals(getCountry());
	}

	public String getAddressExtension1() {
		return addressExtension1;
	}

	public void setAddressExtension1(String addressExtension1) {
		this.addressExtension1 = addressExtension1;
	}

	/**
	 * True once any flagged setter or bulk fill has run, even if it wrote the same empty value.
	 */
	public boolean wasSet() {
		return valueSet;
	}
}
