/*
 * Checks how the price lists served by ShopServer reach the program's H2 database, and that the
 * Persist classes read reference models back as saved. The first test works on a copy of the
 * catalog so it can edit and truncate ref_photo.json. It follows the description of photo 1202 and
 * the stored refdata_last_md5 key across a second program start and several ACTION_UPDATE_REFDATA
 * commands. The other two tests each open their own embedded H2 database in a temporary folder and
 * shut it down at the end. The static server is set only in the first test.
 */
package com.np.ImageUploader.core.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.np.ImageUploader.core.AppHarness;
import com.np.ImageUploader.core.NpImageUploader;
import com.np.ImageUploader.core.ShopTestEnv;
import com.np.ImageUploader.core.model.masterdata.ModelConfigVar;
import com.np.ImageUploader.core.model.masterdata.ModelProduct;
import com.np.ImageUploader.core.model.masterdata.ModelProductGroup;
import com.np.ImageUploader.core.model.masterdata.ModelProductRel;
import com.np.ImageUploader.core.model.order.ModelOrderPicture;
import com.np.ImageUploader.core.model.order.ModelPicture;
import com.np.ImageUploader.core.persistence.PersistConfigVar;
import com.np.ImageUploader.core.persistence.PersistKeyValue;
import com.np.ImageUploader.core.persistence.PersistProduct;
import com.np.ImageUploader.core.persistence.PersistProductGroup;
import com.np.ImageUploader.core.persistence.PersistProductPrice;
import com.np.ImageUploader.core.persistence.PersistProductRel;
import com.renrolor.db.JdbcConnect;
import com.renrolor.db.JdbcConnectH2;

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
 * The price lists (md5check.sum, ref_*.json) go into H2 on start when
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
		// Returns the description of photo 1202, or null when no such row exists.
		ResultSet rs = conn.executeSelect("SELECT description FROM np.onp_ta_photo WHERE photo_id = 1202");
		return rs.next() ? rs.getString(1) : null;
	}

	private static void menu(ControllerMain main, String cmd) throws Exception
	{
		// actionPerformed runs on the EDT and invokeAndWait waits for it; a dialog it opens is
		// awaited afterwards through ShopTestEnv.awaitDialog.
		SwingUtilities.invokeAndWait(() -> main.actionPerformed(new ActionEvent(main, ActionEvent.ACTION_PERFORMED, cmd)));
	}

	private static JsonObject json(String txt)
	{
		// Gson's parseString reads leniently, which lets the tests write their JSON with single
		// quotes.
		return JsonParser.parseString(txt).getAsJsonObject();
	}

	/** A product of a new group, saved through Persist* into an empty database. */
	private static ModelProduct product(JdbcConnect conn, String group, String product)
	{
		// The group is saved before the product whose pricegroup refers to it.
		ModelProductGroup pg = new ModelProductGroup();
		pg.setFromJson(json(group));
		new PersistProductGroup(conn).save(pg);
		ModelProduct prod = new ModelProduct();
		prod.setFromJson(json(product));
		new PersistProduct(conn).save(prod);
		return prod;
	}

	private static void rename(JdbcConnect conn) throws Exception
	{
		// Writing the marker 'old' and committing shows whether a later import rewrote photo 1202:
		// an import brings the catalog text back, and a skipped or failed one leaves 'old'.
		conn.executeQuery("UPDATE np.onp_ta_photo SET description = 'old' WHERE photo_id = 1202");
		conn.commit();
	}

	@Test
	public void priceListIsImportedWhenItsMd5ChangedAndFromTheMenu() throws Exception
	{
		File catalog = new File(data, "catalog-copy");
		// The catalog is copied into the temp folder, so editing ref_photo.json leaves the
		// repository's stubs/catalog as it is.
		FileUtils.copyDirectory(new File(ShopTestEnv.repo(), "stubs/catalog"), catalog);
		server = ShopTestEnv.startServer(data, catalog);
		JdbcConnect conn = NpImageUploader.createDbConnection();

		// The first start, with true, imports the list. The default product of group 12 then reads
		// "Poster 40x60", and the catalog's md5Sum is stored under refdata_last_md5.
		ShopTestEnv.startProgram(true);
		assertEquals("Poster 40x60", new PersistProduct(conn).getDefaultProduct(12, true).getDescription());
		String md5 = new Catalog(catalog).md5Sum();
		assertEquals(md5, new PersistKeyValue(conn).load("refdata_last_md5").getValue());

		// same MD5 on the next start: nothing is imported
		rename(conn);
		// This second start returns the ControllerMain that all the menu commands below go to.
		ControllerMain main = ShopTestEnv.startProgram(false);
		assertEquals("old", poster(conn));

		// the menu always imports, and keeps the MD5 of the list it imported
		File photos = new File(catalog, "ref_photo.json");
		// Editing ref_photo.json also changes the catalog's md5Sum, and after the menu import the
		// stored key must equal the new sum.
		Files.writeString(photos.toPath(), Files.readString(photos.toPath()).replace("Poster 40x60", "Poster 40x60 matt"));
		menu(main, "ACTION_UPDATE_REFDATA");
		assertEquals("Poster 40x60 matt", poster(conn));
		assertEquals(new Catalog(catalog).md5Sum(), new PersistKeyValue(conn).load("refdata_last_md5").getValue());
		assertNotNull(ShopTestEnv.awaitDialog("erfolgreich", 5000));

		// server unreachable: an error, and the old price list stays
		rename(conn);
		// serverhost points to an address where no server answers. Because of that, the update
		// shows its error dialog, and photo 1202 keeps 'old'.
		NpImageUploader.prop.setProperty("serverhost", "http://localhost:9/");
		menu(main, "ACTION_UPDATE_REFDATA");
		assertNotNull(ShopTestEnv.awaitDialog("Preislisten-Update konnte nicht", 5000));
		assertEquals("old", poster(conn));

		// After the real base URL is restored, the same menu command imports again.
		NpImageUploader.prop.setProperty("serverhost", server.getBaseUrl());
		menu(main, "ACTION_UPDATE_REFDATA");
		assertEquals("Poster 40x60 matt", poster(conn));

		// a truncated list: an error, the old price list stays, the next update runs
		rename(conn);
		String json = Files.readString(photos.toPath());
		// Half of the JSON text can't be parsed. The update reports an error and 1202 keeps 'old';
		// with the full text written back, the next update succeeds.
		Files.writeString(photos.toPath(), json.substring(0, json.length() / 2));
		menu(main, "ACTION_UPDATE_REFDATA");
		assertNotNull(ShopTestEnv.awaitDialog("Preislisten-Update konnte nicht", 5000));
		assertEquals("old", poster(conn));
		Files.writeString(photos.toPath(), json);
		menu(main, "ACTION_UPDATE_REFDATA");
		assertEquals("Poster 40x60 matt", poster(conn));
	}

	@Test
	public void referenceDataIsReadBackAsSaved(@TempDir File tmp) throws Exception
	{
		// An embedded H2 database under the test's own temp folder, separate from the program's;
		// shutdownDb at the end closes it.
		JdbcConnect conn = JdbcConnectH2.initDb("embedded", "", new File(tmp, "h2/npappdb").getPath(), "npappdb", "adm", "pwd");
		ModelProduct prod = product(conn, "{'photogroup_id': 77, 'photogroup_name': 'Rand', 'border_trimming_pct': 2.5}", "{'photo_id': 7, 'description': 'Foto', 'pricegroup': 77, 'price_type': 'F'}");
		assertEquals(2.5, new PersistProductGroup(conn).load(77).getBorderTrimmingPct(), 0.001);
		assertEquals(100, prod.getPostOrderJpegCompressionRatePct());	// none in the price list: full rate
		assertEquals(-1.0, new PersistProductPrice(conn).getUnitPrice(7, 1), 0.001);	// no price row

		PersistProduct pp = new PersistProduct(conn);
		assertEquals("Foto", pp.load(7).getDescription());
		prod.setDescription("Foto matt");
		pp.save(prod);
		assertEquals("Foto matt", pp.load(7).getDescription());

		ModelProductRel rel = new ModelProductRel();
		rel.setFromJson(json("{'photo_id': 7, 'type': 'B', 'rel_photogroup_id': 77, 'rel_photo_id': null}"));
		new PersistProductRel(conn).save(rel);
		// A null rel_photo_id is read back as -9.
		assertEquals(-9, new PersistProductRel(conn).load(7).getRelProductId());

		ModelConfigVar cv = new ModelConfigVar();
		cv.setFromJson(json("{'config_var_id': 2, 'config_type': 'array', 'config_name': 'n', 'value': '5', 'value_php_evaluate': '0'}"));
		new PersistConfigVar(conn).save(cv);
		// The value goes in and comes back as the string "5".
		assertEquals("5", new PersistConfigVar(conn).load(2).getValue());
		JdbcConnectH2.shutdownDb(conn);
	}

	@Test
	public void thumbnailIsCutByTheGroupsBorderInMillimetres(@TempDir File tmp) throws Exception
	{
		JdbcConnect conn = JdbcConnectH2.initDb("embedded", "", new File(tmp, "h2/npappdb").getPath(), "npappdb", "adm", "pwd");
		ModelProduct prod = product(conn, "{'photogroup_id': 78, 'photogroup_name': 'Rand', 'border_trimming_mm': 5}", "{'photo_id': 8, 'description': 'Foto', 'pricegroup': 78, 'price_type': 'F', 'width': 15, 'height': 10}");
		// A 300x200 px picture in group 78, whose border is 5 mm; even before a product is set,
		// getThumb returns a thumbnail.
		ModelPicture pic = new ModelPicture(new ModelOrderPicture(78, null), AppHarness.jpeg(tmp, "a.jpg", 300, 200));
		assertNotNull(pic.getThumb(conn, 150, 100));	// no product yet
		pic.setProduct(conn, prod);
		// The product is 15 wide, and 150 mm less 2 × 5 mm leaves 140 mm, so a 150 px thumbnail
		// keeps 150 × 140/150 = 140 px, with 1 px tolerance.
		assertEquals(140, pic.getThumb(conn, 150, 100).getWidthPx(), 1);	// 5 mm of 150 mm off each side
		JdbcConnectH2.shutdownDb(conn);
	}

}
