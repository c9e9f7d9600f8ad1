/*
 * Starts the application once for the class and opens three entries of the help menu one after
 * another. Each dialog is found by its title text and closed with its button, and the test waits
 * for it to close before opening the next one. The about dialog must show the current version
 * text, and its label must contain the system details.
 */
package com.np.ImageUploader.core.view;

import static com.np.ImageUploader.core.AppHarness.awaitClosed;
import static com.np.ImageUploader.core.AppHarness.awaitWindow;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.np.ImageUploader.core.AppHarness;
import com.np.ImageUploader.core.NpImageUploader;

import java.awt.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Menu Hilfe "Info", "Masterprint" and "Bildverbesserung" show their
 * dialogs, which close with their button.
 */
public class InfoDialogsTest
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
	public void helpMenuDialogsOpenAndClose() throws Exception
	{
		app.menu("Info");
		Window about = awaitWindow("Version " + NpImageUploader.getAppVersionTxt());
		assertTrue(AppHarness.label(about, "<html>BILDERWERK Fotos schnell bestellen").contains("System: "));
		AppHarness.click(about, "OK");
		awaitClosed(about);

		app.menu("Masterprint");
		Window icc = awaitWindow("Infos zum Masterprint");
		AppHarness.click(icc, "Schließen");
		awaitClosed(icc);

		app.menu("Bildverbesserung");
		Window bildv = awaitWindow("Informationen zur Bildverbesserung");
		AppHarness.click(bildv, "Schließen");
		awaitClosed(bildv);
	}

}
