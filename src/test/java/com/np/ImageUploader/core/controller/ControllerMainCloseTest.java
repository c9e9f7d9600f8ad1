/*
 * Puts one picture in the cart, then closes the program twice. The first close uses the window's
 * close box and is cancelled in the closing dialog. The second uses the menu entry Beenden and is
 * confirmed, while an ExitTrap records the exit status. The test then checks that the window is
 * disposed, the H2 connection is no longer valid, the tmp folder is emptied while the store folder
 * keeps its marker, and the no-backside-text photo option was saved.
 */
package com.np.ImageUploader.core.controller;

import static com.np.ImageUploader.core.AppHarness.awaitClosed;
import static com.np.ImageUploader.core.AppHarness.awaitWindow;
import static com.np.ImageUploader.core.AppHarness.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.np.ImageUploader.core.AppHarness;
import com.np.ImageUploader.core.NpImageUploader;
import com.np.ImageUploader.core.model.other.NpFileHandling;
import com.np.ImageUploader.core.persistence.PersistKeyValue;
import com.np.ImageUploader.core.view.PanelSelectFilePic;
import com.renrolor.db.JdbcConnect;
import com.renrolor.db.JdbcConnectH2;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Closing with pictures in the cart asks first (DialogClosing);
 * "Abbrechen" keeps the program, "Schließen & Beenden" saves the photo
 * options, cleans the temp folders, shuts H2 down and exits with 0.
 */
public class ControllerMainCloseTest
{

	static AppHarness app;

	@BeforeAll
	static void start() throws Exception
	{
		app = AppHarness.start(false, true);
	}

	@AfterAll
	static void stop()
	{
		app.stop();
	}

	@Test
	public void closeAsksWhenTheCartHasPicturesThenCleansUpAndExits() throws Exception
	{
		File folder = new File(AppHarness.WORK, "pics-close");
		// Deleting first leaves only the JPEG written next in the folder, even after an earlier
		// run.
		FileUtils.deleteDirectory(folder);
		AppHarness.jpeg(folder, "a.jpg", 300, 200);
		PanelSelectFilePic panel = app.openGroup(0);
		app.addAllOf(panel, folder, 1);
		AppHarness.click(panel, "Fotos in den Warenkorb");
		AppHarness.click(awaitWindow("Ihre Bilder wurden dem Warenkorb hinzugef&uuml;gt."), "OK");
		// This photo option must come back as photo_option_nobacksidetxt = 1 after exit.
		AppHarness.click(panel, "kein Rückseitenaufdruck");
		File tmpMarker = new File(NpFileHandling.getTmpFolder("tmp"), "marker");
		File storeMarker = new File(NpFileHandling.getTmpFolder("store"), "marker");
		// The markers show which folder the exit cleanup empties: tmp must lose its marker and
		// store must keep it.
		FileUtils.touch(tmpMarker);
		FileUtils.touch(storeMarker);

		// the window's close box: asked, and "Abbrechen" keeps the program
		EventQueue.invokeLater(() -> app.view.dispatchEvent(new WindowEvent(app.view, WindowEvent.WINDOW_CLOSING)));
		Window ask = awaitWindow("Anwendung beenden");
		AppHarness.click(ask, "Abbrechen");
		awaitClosed(ask);
		assertTrue(app.view.isShowing());

		// status stays null until the program asks to exit, and waitFor polls until it is set.
		try(AppHarness.ExitTrap exit = new AppHarness.ExitTrap())
		{
			app.menu("Beenden");
			AppHarness.click(awaitWindow("Anwendung beenden"), "Schließen & Beenden");
			AppHarness.waitFor("exit", () -> exit.status != null);
			assertEquals(0, exit.status);
		}
		assertFalse(onEdt(app.view::isDisplayable));
		assertFalse(NpImageUploader.createDbConnection().isValid());
		AppHarness.waitFor("temp cleanup", () -> !tmpMarker.exists());
		assertTrue(storeMarker.exists());
		storeMarker.delete();

		// The program's own connection is shut down, so a fresh embedded connection reads the
		// saved key. The rollback and shutdownDb below release it again.
		JdbcConnect db = JdbcConnectH2.initDb("embedded", "", "./db/h2/npappdb", "npappdb", "adm", "<db-password>");
		try
		{
			assertEquals("1", new PersistKeyValue(db).load("photo_option_nobacksidetxt").getValue());
		}
		finally
		{
			db.rollback();
			JdbcConnectH2.shutdownDb(db);
		}
	}

}
