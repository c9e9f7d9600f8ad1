/*
 * Runs the customer-account calls of ApiConnect against a stub shop server that is started once
 * for the class on a temporary folder and stopped after all tests. Each test registers a different
 * e-mail address through ShopTestEnv, so the tests share the server but not an account. Saved data
 * is checked by reading it back, either through a second ApiConnect with its own login or through
 * a fresh list call. Refusals are checked by their boolean result and by the dialog text that
 * ShopTestEnv.awaitDialog waits for, for up to 5000 ms.
 */
package com.np.ImageUploader.core.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.np.ImageUploader.core.ShopTestEnv;
import com.np.ImageUploader.core.model.order.ModelAddress;
import com.np.ImageUploader.core.model.order.ModelCustomer;
import com.np.ImageUploader.core.model.payment.ModelPaymentDebit;

import java.io.File;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.shopserver.ShopServer;

/**
 * Register, login, lost password, customer account, last delivery
 * addresses and bank accounts, as ControllerMain calls ApiConnect.
 */
public class CustomerAccountTest
{

	@TempDir
	static File				data;
	static ShopServer	server;

	@BeforeAll
	static void start() throws Exception
	{
		// The server is started on the folder JUnit has already created.
		server = ShopTestEnv.startServer(data);
	}

	@AfterAll
	static void stop()
	{
		server.stop();
	}

	@Test
	public void registeredCustomerSavesTheInvoiceAddress() throws Exception
	{
		// The ApiConnect that register returns is used directly for account calls, with no
		// separate login; the expected city comes from the customer data ShopTestEnv registers.
		ApiConnect api = ShopTestEnv.register("erika@example.com", "geheim123");
		ModelCustomer cust = api.getCustomer(false);
		assertEquals("erika@example.com", cust.getEmail());
		assertEquals("Berlin", cust.getAddressCust().getCity());

		cust.getAddressCust().setCity("Hamburg");
		assertTrue(api.saveCustomer(cust, true));

		// A second ApiConnect with its own login shows that the change was stored on the server,
		// not only in the local cust object.
		ApiConnect other = new ApiConnect(null);
		assertTrue(other.login("erika@example.com", "geheim123"));
		ModelCustomer again = other.getCustomer(false);
		assertEquals("Hamburg", again.getAddressCust().getCity());
		// The same customer id shows that the save updated the existing customer instead of
		// creating a second one.
		assertEquals(cust.getCustomerId(), again.getCustomerId());
	}

	@Test
	public void wrongPasswordsLockTheAccountAndANewPasswordOpensIt() throws Exception
	{
		ShopTestEnv.register("max@example.com", "richtig123");
		ApiConnect api = new ApiConnect(null);

		// Registering an e-mail address that is already in use returns false and shows a dialog
		// containing the given text.
		assertFalse(api.register("max@example.com", "anders1234", ShopTestEnv.customer("max@example.com", "Deutschland"), false));
		assertNotNull(ShopTestEnv.awaitDialog("bereits registriert", 5000));

		assertFalse(api.login("max@example.com", "falsch"));
		assertNotNull(ShopTestEnv.awaitDialog("Falscher Benutzername oder Passwort", 5000));
		// The four wrong logins in this loop plus the one above make five, after which even the
		// right password is refused.
		for (int i = 1; i < 5; i++)
		{
			api.login("max@example.com", "falsch");
		}
		assertFalse(api.login("max@example.com", "richtig123"));
		assertNotNull(ShopTestEnv.awaitDialog("gesperrt", 5000));

		assertTrue(api.sendNewPwd("max@example.com", false));
		assertNotNull(ShopTestEnv.awaitDialog("neues Passwort", 5000));
		// The new password is read from the last mail the backend sent to this address; with (?s)
		// the greedy .* matches across lines, so everything up to and including the last "lautet:
		// " is dropped, and trim removes the line break that follows.
		String pwd = server.getBackend().lastMailTo("max@example.com").replaceFirst("(?s).*lautet: ", "").trim();
		assertTrue(api.login("max@example.com", pwd));
		assertTrue(api.isActiveSession(true));
	}

	@Test
	public void lastDeliveryAddressesNewestFirstWithoutDuplicates() throws Exception
	{
		ApiConnect api = ShopTestEnv.register("lieferung@example.com", "geheim123");
		ModelAddress home = ShopTestEnv.address("Anna", "Köln", "Deutschland");
		assertTrue(api.saveLastDeliveryAddress(home, true));
		assertTrue(api.saveLastDeliveryAddress(ShopTestEnv.address("Ben", "Wien", "Österreich"), true));
		// Saving home a second time moves it to the front instead of adding a third entry, so the
		// list below has two entries with Köln first.
		assertTrue(api.saveLastDeliveryAddress(home, true));

		Vector<ModelAddress> last = api.getLastDeliveryAddresses(false);
		assertEquals(2, last.size());
		assertEquals("Köln", last.get(0).getCity());
		assertEquals("Anna", last.get(0).getFirstname());
		assertEquals("Österreich", last.get(1).getCountry());
		// Each stored entry carries a positive id from the server.
		assertTrue(last.get(0).getAddrIdLastDelAddr() > 0);
	}

	@Test
	public void bankAccountIsSavedListedAndDeleted() throws Exception
	{
		ApiConnect api = ShopTestEnv.register("konto@example.com", "geheim123");
		// Id -1 stands for an account that is not saved yet; after the save, debit.getId() is
		// positive, so the save writes the new id back into the object passed in.
		ModelPaymentDebit debit = new ModelPaymentDebit("DE89 3704 0044 0532 0130 00", "COBADEFFXXX", "Commerzbank", "Erika Muster", -1);
		assertTrue(api.saveLastAccountData(debit, true));
		assertTrue(debit.getId() > 0);

		Vector<ModelPaymentDebit> debits = api.getLastAccountData(false);
		assertEquals(1, debits.size());
		// The IBAN, given in groups with spaces, comes back with the spaces removed.
		assertEquals("DE89370400440532013000", debits.get(0).getIban());
		assertEquals("Erika Muster", debits.get(0).getAccountHolder());
		assertEquals(debit.getId(), debits.get(0).getId());

		// Deleting by the id from the save leaves the list empty.
		assertTrue(api.deleteLastAccountData(debit.getId(), false));
		assertTrue(api.getLastAccountData(false).isEmpty());
	}

	@Test
	public void copiedAddressKeepsTheExtension()
	{
		// This test needs no server: it only checks that setByAddress also copies
		// addressExtension1.
		ModelAddress home = ShopTestEnv.address("Anna", "Köln", "Deutschland");
		home.setAddressExtension1("Hinterhaus");
		ModelAddress copy = new ModelAddress();
		copy.setByAddress(home);
		assertEquals("Hinterhaus", copy.getAddressExtension1());
	}

}
