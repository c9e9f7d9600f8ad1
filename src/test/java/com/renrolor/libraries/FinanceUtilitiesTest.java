/*
 * Checks FinanceUtilities.ibanCheck on a valid German IBAN, both with spaces and in lowercase. It
 * also checks the same IBAN with its last digit changed, which breaks the mod 97 rule, and input
 * that is too short or empty.
 */
package com.renrolor.libraries;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The IBAN rule of the payment panel (ISO 13616, mod 97).
 */
public class FinanceUtilitiesTest {

	@Test
	public void ibanCheck() {
		assertTrue(FinanceUtilities.ibanCheck("DE89 3704 0044 0532 0130 00"));
		assertTrue(FinanceUtilities.ibanCheck("de89370400440532013000"));
		// one digit changed
		assertFalse(FinanceUtilities.ibanCheck("DE89 3704 0044 0532 0130 01"));
		assertFalse(FinanceUtilities.ibanCheck("DE89"));
		assertFalse(FinanceUtilities.ibanCheck(""));
	}

}
