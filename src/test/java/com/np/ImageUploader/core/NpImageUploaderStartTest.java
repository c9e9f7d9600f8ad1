/*
 * Starts the program once for the whole class through AppHarness and checks what a first start
 * leaves behind: the start panel and window title, a dark FlatLaf look, no visible console window,
 * and reference data in H2. A second call of main must show the already-started message, end after
 * OK, and leave the first window open.
 */
package com.np.ImageUploader.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.np.ImageUploader.core.persistence.PersistKeyValue;
import com.np.ImageUploader.core.persistence.PersistProduct;
import com.np.ImageUploader.core.view.PanelStart;
import com.np.ImageUploader.core.view.ViewConsole;
import com.formdev.flatlaf.FlatLaf;

import java.awt.Window;

import javax.swing.UIManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program starts from main with the start page, the price list of
 * the shop server in H2, and refuses a second instance.
 */
public class NpImageUploaderStartTest
{

	/**
	 * Both tests run against this one instance, created in start and stopped in stop.
	 */
	static AppHarness app;

	@BeforeAll
	static void start() throws Exception
	{
		app = AppHarness.start(true, true);
	}

	@AfterAll
	static void stop()
	{
		app.stop();
	}

	@Test
	public void startShowsStartPageWithPriceListLoaded() throws Exception
	{
		// The active panel is read on the event dispatch thread, where Swing state belongs.
		assertTrue(AppHarness.onEdt(() -> app.view.getPanelActive() instanceof PanelStart));
		assertEquals("EXAMPLEPRINT Fotos schnell bestellen", app.view.getTitle());
		// no settings yet: dark mode is the default
		assertTrue(UIManager.getLookAndFeel() instanceof FlatLaf && ((FlatLaf)UIManager.getLookAndFeel()).isDark());
		// the console is only for the dev run mode
		for(Window w : Window.getWindows())
			assertFalse(w instanceof ViewConsole && w.isShowing());

		var conn = NpImageUploader.createDbConnection();
		// Four active products in price group 0. This count and product id 102 come from the
		// imported price list.
		assertEquals(4, new PersistProduct(conn).loadWhere("pricegroup = 0 AND is_active = 1", "sort_order").size());
		assertEquals(102, new PersistProduct(conn).getDefaultProduct(0, true).getProductId());
		// A non-empty refdata_last_md5 shows that the reference data import stored its result.
		assertFalse(new PersistKeyValue(conn).load("refdata_last_md5").getValue().isEmpty());
	}

	@Test
	public void secondStartIsRefused() throws Exception
	{
		// main runs on its own thread so that this thread stays free to find and click the refusal
		// dialog.
		Thread second = new Thread(() -> NpImageUploader.main(new String[0]));
		second.start();
		Window dlg = AppHarness.awaitWindow("Die Anwendung ist bereits gestartet.");
		AppHarness.click(dlg, "OK");
		// The 10 s bound keeps a hanging second start from blocking the run, and isAlive then
		// reports it.
		second.join(10000);
		assertFalse(second.isAlive());
		// The refusal must leave the first instance's window showing.
		assertTrue(app.view.isShowing());
	}

}
