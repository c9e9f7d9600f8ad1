package com.renrolor.libraries;

import java.math.BigInteger;

/**
 * Class for finance utility functions.
 */
public class FinanceUtilities {

	/**
	 * Check an IBAN by its check digits (ISO 13616, mod 97).
	 * @param iban The IBAN, spaces allowed
	 * @return true if the IBAN is valid
	 */
	public static boolean ibanCheck(String iban) {
		if (iban == null) {
			return false;
		}
		String s = iban.replace(" ", "").toUpperCase();
		if (!s.matches("[A-Z]{2}[0-9]{2}[A-Z0-9]{11,30}")) {
			return false;
		}
		String rearranged = s.substring(4) + s.substring(0, 4);
		StringBuilder digits = new StringBuilder();
		for (char c : rearranged.toCharArray()) {
			digits.append(Character.getNumericValue(c));
		}
		return new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
	}

}
