package com.np.ImageUploader.core.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.np.ImageUploader.core.NpImageUploader;
import com.np.ImageUploader.core.ShopTestEnv;
import com.np.ImageUploader.core.persistence.PersistKeyValue;
import com.np.ImageUploader.core.persistence.PersistProduct;
import com.renrolor.db.JdbcConnect;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.shopserver.Catalog;
import stubs.shopserver.ShopServer;

/**
 * Job 3: the price lists (md5check.sum, ref_*.json) go into H2 on start when
 * their MD5 changed, always from the menu, and a failed update keeps the old ones.
 */
public class RefDataUpdateTest
{

	@TempDir
	static File				data;
	static ShopServer	server;

	@AfterAll
	static void stop()
	{
		server.stop();
	}

	private static String poster(JdbcConnect conn) throws Exception
	{
		ResultSet rs = conn.executeSelect("SELECT description FROM np.onp_ta_photo WHERE photo_id = 1202");
		return rs.next() ? rs.getString(1) : null;
	}

	private static void menu(ControllerMain main, String cmd) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> main.actionPerformed(new ActionEvent(main, 1001, cmd)));
	}

	private static void rename(JdbcConnect conn) throws Exception
	{
		conn.executeQuery("UPDATE np.onp_ta_photo SET description = 'old' WHERE photo_id = 1202");
		conn.commit();
	}

	@Test
	public void priceListIsImportedWhenItsMd5ChangedAndFromTheMenu() throws Exception
	{
		File catalog = new File(data, "catalog-copy");
		FileUtils.copyDirectory(new File(ShopTestEnv.repo(), "stubs/catalog"), catalog);
		server = ShopTestEnv.startServer(data, catalog);
		JdbcConnect conn = NpImageUploader.createDbConnection();

		ShopTestEnv.startProgram(true);
		assertEquals("Poster 40x60", new PersistProduct(conn).getDefaultProduct(12, true).getDescription());
		String md5 = new Catalog(catalog).md5Sum();
		assertEquals(md5, new PersistKeyValue(conn).load("refdata_last_md5").getValue());

		// same MD5 on the next start: nothing is imported
		rename(conn);
		ControllerMain main = ShopTestEnv.startProgram(false);
		assertEquals("old", poster(conn));

		// the menu always imports, and keeps the MD5 of the list it imported
		File photos = new File(catalog, "ref_photo.json");
		Files.writeString(photos.toPath(), Files.readString(photos.toPath()).replace("Poster 40x60", "Poster 40x60 matt"));
		menu(main, "ACTION_UPDATE_REFDATA");
		assertEquals("Poster 40x60 matt", poster(conn));
		assertEquals(new Catalog(catalog).md5Sum(), new PersistKeyValue(conn).load("refdata_last_md5").getValue());
		assertNotNull(ShopTestEnv.awaitDialog("erfolgreich", 5000));

		// server unreachable: an error, and the old price list stays
		rename(conn);
		NpImageUploader.prop.setProperty("serverhost", "http://localhost:9/");
		menu(main, "ACTION_UPDATE_REFDATA");
		assertNotNull(ShopTestEnv.awaitDialog("Preislisten-Update konnte nicht", 5000));
		assertEquals("old", poster(conn));

		NpImageUploader.prop.setProperty("serverhost", server.getBaseUrl());
		menu(main, "ACTION_UPDATE_REFDATA");
		assertEquals("Poster 40x60 matt", poster(conn));

		// a truncated list: an error, the old price list stays, the next update runs
		rename(conn);
		String json = Files.readString(photos.toPath());
		Files.writeString(photos.toPath(), json.substring(0, json.length() / 2));
		menu(main, "ACTION_UPDATE_REFDATA");
		assertNotNull(ShopTestEnv.awaitDialog("Preislisten-Update konnte nicht", 5000));
		assertEquals("old", poster(conn));
		Files.writeString(photos.toPath(), json);
		menu(main, "ACTION_UPDATE_REFDATA");
		assertEquals("Poster 40x60 matt", poster(conn));
	}

}
