/*
 * Starts the app once with one 600x400 picture in the picture list of group 0, and then opens the
 * crop editor on that item three times. A drag sets a crop, "Zurücksetzen" clears it, and a click
 * without movement after a drag clears it as well. The crop is read from the ModelPicture as
 * fractions of the picture, and -1 is expected after each clearing.
 */
package com.np.ImageUploader.piceditor.controller;

import static com.np.ImageUploader.core.AppHarness.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.np.ImageUploader.core.AppHarness;
import com.np.ImageUploader.core.model.order.ModelPicture;
import com.np.ImageUploader.core.view.PanelItemPictureList;

import java.awt.Canvas;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The picture editor (Processing sketch) crops a picture of the
 * picture list; "Zurücksetzen" removes the crop again.
 */
public class ControllerPictureEditorTest
{

	static AppHarness app;

	static PanelItemPictureList item;

	@BeforeAll
	static void start() throws Exception
	{
		File folder = new File(AppHarness.WORK, "pics-editor");
		FileUtils.deleteDirectory(folder);
		AppHarness.jpeg(folder, "strand.jpg", 600, 400);
		app = AppHarness.start(false, true);
		item = app.addAllOf(app.openGroup(0), folder, 1).get(0);
	}

	@AfterAll
	static void stop()
	{
		app.stop();
	}

	static Window openEditor() throws Exception
	{
		AppHarness.clickAction(item, "ACTION_EDITOR");
		Window dlg = AppHarness.awaitWindow("Bild beschneiden: strand.jpg");
		Canvas canvas = AppHarness.first(dlg, Canvas.class);
		// Waits until the sketch canvas is shown and wider than 100 pixels.
		AppHarness.waitFor("sketch shown", () -> canvas.isShowing() && canvas.getWidth() > 100);
		Thread.sleep(1500); // the sketch's setup loads the picture
		return dlg;
	}

	/** Drag with the mouse on the sketch, frame by frame (15 fps). */
	static void drag(Canvas c, int x1, int y1, int x2, int y2) throws Exception
	{
		// Press, a drag to the midpoint, a drag to the end and release make four events; the 300
		// ms pause between them is longer than one frame at 15 fps (about 67 ms), so each event
		// falls into its own frame.
		int[][] steps = {{MouseEvent.MOUSE_PRESSED, x1, y1}, {MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2},
			{MouseEvent.MOUSE_DRAGGED, x2, y2}, {MouseEvent.MOUSE_RELEASED, x2, y2}};
		for(int[] s : steps)
		{
			// Each event is dispatched on the event thread with button 1 held.
			EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, s[0], System.currentTimeMillis(),
				MouseEvent.BUTTON1_DOWN_MASK, s[1], s[2], 1, false, MouseEvent.BUTTON1)));
			Thread.sleep(300);
		}
	}

	@Test
	public void cropIsStoredAndResetRemovesIt() throws Exception
	{
		ModelPicture pic = onEdt(item::getPicture);
		Window dlg = openEditor();
		Canvas canvas = AppHarness.first(dlg, Canvas.class);
		int w = onEdt(canvas::getWidth), h = onEdt(canvas::getHeight);
		// A drag from one quarter to three quarters of the canvas is expected to give a left edge
		// of 0.25 and a right edge of 0.75, within 0.02; top and bottom are only checked to be in
		// order.
		drag(canvas, w / 4, h / 4, w * 3 / 4, h * 3 / 4);
		AppHarness.click(dlg, "Ok");
		AppHarness.awaitClosed(dlg);
		assertEquals(0.25, pic.getPicClipLeftPct(), 0.02);
		assertEquals(0.75, pic.getPicClipRightPct(), 0.02);
		assertTrue(pic.getPicClipTopPct() >= 0 && pic.getPicClipTopPct() < pic.getPicClipBottomPct());

		dlg = openEditor();
		AppHarness.click(dlg, "Zurücksetzen");
		// The short wait lets the sketch handle the reset before Ok is pressed.
		Thread.sleep(300);
		AppHarness.click(dlg, "Ok");
		AppHarness.awaitClosed(dlg);
		assertEquals(-1, pic.getPicClipLeftPct());

		// a click without dragging removes the crop, too
		dlg = openEditor();
		canvas = AppHarness.first(dlg, Canvas.class);
		// The first drag sets a crop, and the second, which starts and ends on the same point near
		// the lower-left corner, removes it.
		drag(canvas, w / 4, h / 4, w * 3 / 4, h * 3 / 4);
		drag(canvas, 5, h - 5, 5, h - 5);
		AppHarness.click(dlg, "Ok");
		AppHarness.awaitClosed(dlg);
		assertEquals(-1, pic.getPicClipLeftPct());
	}

}
