/*
 * Drives the licence dialog through one AppHarness shared by both tests, which run in @Order
 * sequence because the second test uses the database that the first launch created. The first test
 * launches the app, accepts, and starts the main window a second time to see that no dialog comes
 * up. The second test stores "0" so that the next start asks again, declines, and catches the exit
 * through ExitTrap.
 */
package com.np.ImageUploader.core.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.np.ImageUploader.core.AppHarness;
import com.np.ImageUploader.core.NpImageUploader;
import com.np.ImageUploader.core.model.other.ModelKeyValue;
import com.np.ImageUploader.core.persistence.PersistKeyValue;

import java.awt.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * On Linux the first start asks for the licence agreement; accepting
 * stores it, so the next start does not ask; declining ends the program.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class DialogLicenseTest
{

	/**
	 * Shared by both tests and stopped once, after all of them.
	 */
	static AppHarness app = new AppHarness();

	@AfterAll
	static void stop()
	{
		app.stop();
	}

	/** The next start: main's step after the lock, in this JVM. */
	private static Thread startMainWindowAgain()
	{
		// startMainWindow runs on its own thread because it can block while a modal dialog waits;
		// the test thread stays free to click the dialog and then join.
		Thread t = new Thread(() -> new NpImageUploader().startMainWindow());
		t.start();
		return t;
	}

	@Test
	@Order(1)
	public void firstStartAsksAndAcceptIsStored() throws Exception
	{
		app.launch(true);
		Window dlg = AppHarness.awaitWindow("Lizenzvereinbarung");
		AppHarness.click(dlg, "Vereinbarung akzeptieren");
		app.awaitStarted(false);
		// Accepting stores "1" under license_agreed.
		assertEquals("1", new PersistKeyValue(NpImageUploader.createDbConnection()).load("license_agreed").getValue());

		Thread next = startMainWindowAgain();
		// A start that is still running after 30 seconds counts as blocked; the failure message
		// lists the windows being shown.
		next.join(30000);
		assertFalse(next.isAlive(), "next start blocked: " + AppHarness.showing());
		assertNull(AppHarness.window("Lizenzvereinbarung"));
	}

	@Test
	@Order(2)
	public void declineEndsTheProgram() throws Exception
	{
		var conn = NpImageUploader.createDbConnection();
		// "0" counts as not agreed, so the next start asks again; the commit stores the value
		// before that start reads it.
		new PersistKeyValue(conn).save(new ModelKeyValue("license_agreed", "0"));
		conn.commit();
		// ExitTrap records the status of the exit call so the JVM keeps running;
		// try-with-resources closes it even when an assertion fails, and status 0 is expected.
		try(AppHarness.ExitTrap exit = new AppHarness.ExitTrap())
		{
			Thread next = startMainWindowAgain();
			Window dlg = AppHarness.awaitWindow("Lizenzvereinbarung");
			AppHarness.click(dlg, "Vereinbarung ablehnen");
			Window info = AppHarness.awaitWindow("Die Anwendung wird abgebrochen.");
			AppHarness.click(info, "OK");
			AppHarness.waitFor("exit", () -> exit.status != null);
			assertEquals(0, exit.status);
			next.join(30000);
		}
	}

}
