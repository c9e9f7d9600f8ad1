/*
 * Exercises ImageObject and ImageObjectCached with HEIF input and with plain images. heic builds
 * minimal HEIF files that hold only a size. One test adds such a file through the running app via
 * AppHarness and reads the picture's source size. Another loads HEIF files directly, including a
 * grid file kept as Base64. Two more cover cropping and the thumbnail cache. The harness that the
 * first test starts is kept in the static app field and stopped once after all tests.
 */
package com.renrolor.libraries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.np.ImageUploader.core.AppHarness;
import com.np.ImageUploader.core.model.order.ModelPicture;
import com.np.ImageUploader.core.view.PanelItemPictureList;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * A .heic picture is listed, added and sized through the HEIC
 * decoder (the stand-in reads the HEIF ispe box). Also cutting and the size
 * cache of the thumbnails.
 */
public class ImageObjectHeicTest
{

	/**
	 * Set only by heicPictureIsAddedWithItsSize; it stays null when that test does not run, which
	 * stop allows for.
	 */
	static AppHarness app;

	@AfterAll
	static void stop()
	{
		if(app != null)
			app.stop();
	}

	/** A 40x30 picture as heif-enc writes it: a grid (primary item 2, ispe 40x30) of one 64x64 tile. */
	static final String GRID_40X30 = "AAAAHGZ0eXBoZWljAAAAAG1pZjFoZWljbWlhZgAAAaxtZXRhAAAAAAAAACFoZGxyAAAAAAAAAABwaWN0AAAAAAAAAAAAAAAA"
		+ "AAAAAA5waXRtAAAAAAACAAAAEGlkYXQAAAAAACgAHgAAADhpbG9jAQAAAERAAAIAAQAAAAAAAAHQAAEAAAAAAAAAqQACAAEA"
		+ "AAAAAAAAAQAAAAAAAAAIAAAAOGlpbmYAAAAAAAIAAAAVaW5mZQIAAAEAAQAAaHZjMQAAAAAVaW5mZQIAAAAAAgAAZ3JpZAAA"
		+ "AADXaXBycAAAALVpcGNvAAAAdWh2Y0MBBAgAAAAAAAAAAAAe8AD8/fr6AAAPAyAAAQAXQAEMAf//BAgAAAMAnbgAAAMAAB66"
		+ "AkAhAAEAKkIBAQQIAAADAJ24AAADAAAeoCCBBNluqumubgQEDAgAAAMACAAAAwAIQCIAAQAGRAHBc8GJAAAAFGlzcGUAAAAA"
		+ "AAAAQAAAAEAAAAAUaXNwZQAAAAAAAAAoAAAAHgAAABBwaXhpAAAAAAMKCgoAAAAaaXBtYQAAAAAAAAACAAECgQIAAgIDhAAA"
		+ "ABppcmVmAAAAAAAAAA5kaW1nAAIAAQABAAAAsW1kYXQAAAClKAGvEyHXxUH1J2H//6QGn/3FGn/w5aAIDcSq8Ynctm9qpp5T"
		+ "9nQqaOCDJOGqaqO4GKnLhfMBfoCleVO7Dc+1N4LuH/+v6r//8Ik/////9mab4HNmiM7j1ZKInCuhn0/fKBkQ0e385mSEo6Mg"
		+ "8mYKKC9p9LKcewUbtxp9ZwWA8f2BL2yLGcWs10rET7joLCMUv+DNX8umWmquHlQDUQNU3bfQXt52";

	/** A minimal HEIF file: ftyp box and a meta box with one ispe property. */
	static File heic(File dir, String name, int w, int h) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Layout: a 20-byte ftyp box (size, type, brand heic, minor version 0, compatible brand
		// mif1), then a 32-byte meta box whose version/flags word is followed by a 20-byte ispe
		// box with its own version/flags word and the width and height; DataOutputStream writes
		// all of these big-endian.
		out.writeInt(20);
		out.writeBytes("ftypheic");
		out.writeInt(0);
		out.writeBytes("mif1");
		out.writeInt(32);
		out.writeBytes("meta");
		out.writeInt(0);
		out.writeInt(20);
		out.writeBytes("ispe");
		out.writeInt(0);
		out.writeInt(w);
		out.writeInt(h);
		// The folder is created here, so callers may pass one that does not exist yet.
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), bytes.toByteArray());
		return f;
	}

	@Test
	public void heicPictureIsAddedWithItsSize() throws Exception
	{
		File folder = new File(AppHarness.WORK, "pics-heic");
		// Deleting the folder first keeps files from an earlier run out of the folder the app adds
		// from.
		FileUtils.deleteDirectory(folder);
		heic(folder, "IMG_0001.HEIC", 640, 480);
		app = AppHarness.start(false, true);
		// The folder holds the single HEIC file, so the first item is that picture.
		PanelItemPictureList item = app.addAllOf(app.openGroup(0), folder, 1).get(0);
		// The model is read through AppHarness.onEdt rather than directly from the test thread.
		ModelPicture pic = AppHarness.onEdt(item::getPicture);
		assertEquals(640, pic.getFileSourceWidthPx());
		assertEquals(480, pic.getFileSourceHeightPx());
	}

	@Test
	public void loadGivesTheImageOfTheIspeSize() throws Exception
	{
		File dir = new File(AppHarness.WORK, "heic-rules");
		File ok = heic(dir, "a.heif", 64, 32);
		ImageObject img = new ImageObject();
		assertTrue(img.load(ok));
		assertEquals(64, img.getWidthPx());
		assertEquals(32, img.getHeightPx());
		// The size read without loading the pixels must agree with the size from a full load.
		assertEquals(new Dimension(64, 32), ImageObject.readImageWidthHeightWithoutLoadingImg(ok));

		File grid = new File(dir, "grid.heic");
		Files.write(grid.toPath(), Base64.getDecoder().decode(GRID_40X30));
		// The same ImageObject is reused, so this second load must replace 64x32 with 40x30.
		assertTrue(img.load(grid));
		assertEquals(40, img.getWidthPx());
		assertEquals(30, img.getHeightPx());
	}

	@Test
	public void cutFromOutsideKeepsTheRest()
	{
		ImageObject img = new ImageObject(new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB));
		// 100x50 becomes 90x45: the first argument is taken from the width and the third from the
		// height.
		img.cutImageFromOutside(10, 0, 5, 0);
		assertEquals(90, img.getWidthPx());
		assertEquals(45, img.getHeightPx());
	}

	@Test
	public void sizeOutsideTheCacheSizesIsCachedOnce() throws Exception
	{
		File dir = new File(AppHarness.WORK, "imgob-rules");
		FileUtils.deleteDirectory(dir);
		// The source is 1000x800, larger than the 300x300 box asked for below.
		File src = AppHarness.jpeg(dir, "gross.jpg", 1000, 800);
		ImageObjectCached img = new ImageObjectCached();
		img.setCacheFolder(new File(dir, "cache"));
		// The 1000-pixel-wide source comes back 300 wide. Afterwards isCached must report a cached
		// copy for the same source and box.
		assertTrue(img.loadFromCache(src, 300, 300, false));
		assertEquals(300, img.getWidthPx());
		assertTrue(img.isCached(src, 300, 300));
	}

}
