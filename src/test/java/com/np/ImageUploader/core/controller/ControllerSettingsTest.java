/*
 * Drives the settings dialog through the running program's menu and reads the results back from
 * the key-value table in H2 and from the controller. One test saves a proxy host and port, checks
 * that the reopened dialog shows them, then clears both fields and expects no proxy credentials.
 * The other toggles the start-folder and dark-mode checkboxes on tab 2 and checks that closing the
 * window stores both. It then flips dark mode back and saves from tab 0.
 */
package com.np.ImageUploader.core.controller;

import static com.np.ImageUploader.core.AppHarness.awaitClosed;
import static com.np.ImageUploader.core.AppHarness.awaitWindow;
import static com.np.ImageUploader.core.AppHarness.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.np.ImageUploader.core.AppHarness;
import com.np.ImageUploader.core.NpImageUploader;
import com.np.ImageUploader.core.model.other.ModelKeyValue;
import com.np.ImageUploader.core.persistence.PersistKeyValue;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The settings dialog (Extras "Einstellungen") stores the proxy on
 * "Speichern" and the start folder and dark mode on "Speichern" and when it
 * is closed.
 */
public class ControllerSettingsTest
{

	/**
	 * Both tests open the dialog on this one running instance.
	 */
	static AppHarness app;

	@BeforeAll
	static void start() throws Exception
	{
		app = AppHarness.start(false, true);
	}

	@AfterAll
	static void stop() throws Exception
	{
		// later test classes share the db: back to no proxy, start folder on
		var conn = NpImageUploader.createDbConnection();
		PersistKeyValue pkv = new PersistKeyValue(conn);
		// settings_darkmode goes back to 1, settings_startfolder_disabled to 0, and both proxy
		// keys to empty text, which the proxy test shows means no proxy.
		for(String k : List.of("proxy_host", "proxy_port", "settings_startfolder_disabled", "settings_darkmode"))
			pkv.save(new ModelKeyValue(k, k.equals("settings_darkmode") ? "1" : k.startsWith("settings") ? "0" : ""));
		conn.commit();
		app.stop();
	}

	/**
	 * Opens the dialog from the menu and waits until a window showing Einstellungen appears.
	 */
	static Window open() throws Exception
	{
		app.menu("Einstellungen");
		return awaitWindow("Einstellungen");
	}

	static void tab(Window dlg, int index) throws Exception
	{
		// The tab is selected on the event dispatch thread. The lambda returns null only because
		// onEdt expects a value.
		onEdt(() -> {
			AppHarness.first(dlg, JTabbedPane.class).setSelectedIndex(index);
			return null;
		});
	}

	static String key(String k)
	{
		return new PersistKeyValue(NpImageUploader.createDbConnection()).load(k).getValue();
	}

	static void fields(Window dlg, String host, String port) throws Exception
	{
		onEdt(() -> {
			// The exact class match skips JTextField subclasses such as password fields, so that
			// index 0 is the host and index 1 the port. This relies on the dialog's component
			// order.
			List<java.awt.Component> f = AppHarness.find(dlg, c -> c.getClass() == JTextField.class);
			((JTextField)f.get(0)).setText(host);
			((JTextField)f.get(1)).setText(port);
			return null;
		});
	}

	@Test
	public void proxyIsSavedAndLoadedAndEmptyHostMeansNoProxy() throws Exception
	{
		Window dlg = open();
		fields(dlg, "proxy.example", "3128");
		AppHarness.click(dlg, "Speichern");
		awaitClosed(dlg);
		assertEquals("proxy.example", key("proxy_host"));
		// The controller gives the port back as an int, so 3128 shows the saved text was parsed.
		assertEquals(3128, app.controller.getProxyCredentials().getProxyPort());

		dlg = open();
		Window d = dlg;
		assertEquals("proxy.example", onEdt(() -> AppHarness.first(d, JTextField.class).getText()));
		// Empty host and port must clear the proxy: getProxyCredentials then returns null rather
		// than credentials with an empty host.
		fields(dlg, "", "");
		AppHarness.click(dlg, "Speichern");
		awaitClosed(dlg);
		assertNull(app.controller.getProxyCredentials());
	}

	@Test
	public void startFolderAndDarkModeAreStoredWhenTheDialogCloses() throws Exception
	{
		Window dlg = open();
		tab(dlg, 2);
		// Starting from 0 and 1, the values the teardown also restores, one click on each checkbox
		// gives the 1 and 0 asserted below.
		AppHarness.click(dlg, "Startverzeichnis deaktivieren");
		AppHarness.click(dlg, "Dark Mode (Dunkle Ansicht) verwenden (Neustart der Anwendungs notwendig)");
		// waitIdle lets the click handlers finish before the close event is posted.
		AppHarness.waitIdle();
		// Closing by a window event, not a button, exercises the store-on-close path.
		EventQueue.invokeLater(() -> dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING)));
		awaitClosed(dlg);
		assertEquals("1", key("settings_startfolder_disabled"));
		assertEquals("0", key("settings_darkmode"));
		assertFalse(ControllerSettings.loadSettingDarkMode(NpImageUploader.createDbConnection()));

		// "Speichern" stores them too
		Window again = open();
		tab(again, 2);
		// One more click turns dark mode back on. Speichern is then clicked from tab 0, away from
		// the checkbox, and the value must still be stored.
		AppHarness.click(again, "Dark Mode (Dunkle Ansicht) verwenden (Neustart der Anwendungs notwendig)");
		tab(again, 0);
		AppHarness.click(again, "Speichern");
		awaitClosed(again);
		assertEquals("1", key("settings_darkmode"));
	}

}
