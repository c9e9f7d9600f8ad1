/*
 * Sets the versions that ShopServer reports, relative to NpImageUploader.getAppVersionNo, and
 * checks which dialog appears on start and on ACTION_UPDATE_SW. It also checks that the start
 * check can go through a proxy taken from the stored settings, and that the version check fails
 * with no server. Tests that change the global serverhost property set it back to the server's
 * base URL in finally.
 */
package com.np.ImageUploader.core.controller;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.np.ImageUploader.core.AppHarness;
import com.np.ImageUploader.core.NpImageUploader;
import com.np.ImageUploader.core.ShopTestEnv;
import com.np.ImageUploader.core.model.other.ModelKeyValue;
import com.np.ImageUploader.core.persistence.ApiConnect;
import com.np.ImageUploader.core.persistence.PersistKeyValue;
import com.renrolor.db.JdbcConnect;
import com.renrolor.db.JdbcConnectH2;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.shopserver.ShopServer;

/**
 * offapp_getAppVersion on start and from the menu; a newer
 * appversion_current offers the update, a newer appversion_minimum demands it.
 */
public class SoftwareUpdateTest
{

	@TempDir
	static File				data;
	static ShopServer	server;

	@BeforeAll
	static void start() throws Exception
	{
		server = ShopTestEnv.startServer(data);
	}

	@AfterAll
	static void stop()
	{
		server.stop();
	}

	private static void menuUpdate(ControllerMain main) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> main.actionPerformed(new ActionEvent(main, ActionEvent.ACTION_PERFORMED, "ACTION_UPDATE_SW")));
	}

	@Test
	public void newerVersionIsOfferedOnStartAndFromTheMenu() throws Exception
	{
		int installed = NpImageUploader.getAppVersionNo();

		// Current is one above the installed version and minimum equals it, so the update is only
		// offered: the dialog lacks "wichtiges".
		server.setAppVersions(installed + 1, installed);
		ControllerMain main = ShopTestEnv.startProgram(false);
		String dlg = ShopTestEnv.awaitDialog("Software-Update", 5000);
		assertNotNull(dlg);
		assertFalse(dlg.contains("wichtiges"), dlg);
		assertTrue(dlg.contains("sw/upgrade.php") || dlg.contains("Software Update"), dlg);

		// With the minimum also one above the installed version, the update is demanded.
		server.setAppVersions(installed + 1, installed + 1);
		menuUpdate(main);
		assertNotNull(ShopTestEnv.awaitDialog("wichtiges Software-Update", 5000));

		// With both versions null, the program reports that it is up to date.
		server.setAppVersions(null, null);
		menuUpdate(main);
		assertNotNull(ShopTestEnv.awaitDialog("auf aktuellem Stand", 5000));
	}

	@Test
	public void startChecksThroughTheProxyOfTheSettings() throws Exception
	{
		// the server stand-in serves as the proxy; the shop's host name is not resolvable
		JdbcConnect conn = NpImageUploader.createDbConnection();
		PersistKeyValue pkv = new PersistKeyValue(conn);
		pkv.save(new ModelKeyValue("proxy_host", "localhost"));
		pkv.save(new ModelKeyValue("proxy_port", String.valueOf(server.getPort())));
		conn.commit();
		// A host under .invalid can't be resolved, so the start check can only succeed through the
		// proxy, which points at the server's port.
		NpImageUploader.prop.setProperty("serverhost", "http://shop.invalid/");
		ShopTestEnv.takeDialogs();
		try(AppHarness.ExitTrap exit = new AppHarness.ExitTrap())
		{
			ShopTestEnv.startProgram(false);
			// ExitTrap records an exit attempt in status. Null here means the start didn't exit,
			// and no "Verbindung" dialog appears within one second.
			assertNull(exit.status);
			assertNull(ShopTestEnv.awaitDialog("Verbindung", 1000));
		}
		finally
		{
			NpImageUploader.prop.setProperty("serverhost", server.getBaseUrl());
			// a failed start shuts the db down
			JdbcConnect db = conn.isValid() ? conn : JdbcConnectH2.initDb("embedded", "", "./db/h2/npappdb", "npappdb", "adm", "<db-password>");
			new PersistKeyValue(db).save(new ModelKeyValue("proxy_host", ""));
			db.commit();
			// Clears the proxy system properties, so later tests connect without the proxy.
			List.of("proxySet", "proxyHost", "proxyPort").forEach(System::clearProperty);
		}
	}

	@Test
	public void versionCheckFailsWithoutServer()
	{
		NpImageUploader.prop.setProperty("serverhost", "http://localhost:9/");
		try
		{
			// With no server at serverhost, determineAppVersion(true) returns false.
			assertFalse(new ApiConnect(null).determineAppVersion(true));
		}
		finally
		{
			NpImageUploader.prop.setProperty("serverhost", server.getBaseUrl());
		}
	}

}
