/*
 * Three tests run in @Order sequence and share one app and the store folder. Start points
 * java.io.tmpdir into the harness work folder, empties the store, and writes a serialized order
 * dated 61 days back, so the launch asks about old orders. Test 1 answers that question and
 * deletes all saved orders. Test 2 fills the cart, saves it as "Urlaub" and loads it back into the
 * cart. Test 3 relies on that saved order.
 */
package com.np.ImageUploader.order.controller;

import static com.np.ImageUploader.core.AppHarness.answer;
import static com.np.ImageUploader.core.AppHarness.awaitClosed;
import static com.np.ImageUploader.core.AppHarness.awaitWindow;
import static com.np.ImageUploader.core.AppHarness.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.np.ImageUploader.core.AppHarness;
import com.np.ImageUploader.core.model.order.ModelOrderCollection;
import com.np.ImageUploader.core.model.other.NpFileHandling;
import com.np.ImageUploader.core.view.PanelSelectFilePic;
import com.np.ImageUploader.core.view.PanelShopcart;
import com.np.ImageUploader.order.model.ModelOrderLoad;
import com.np.ImageUploader.order.persistence.PersistOrder;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Save the order under a name (Datei "Bestellung speichern"), load it
 * again from the list (Datei "Bestellung laden"); orders older than 60 days
 * are offered for deletion on start.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ControllerOrderLoadTest
{

	static AppHarness app;

	static File store;

	@BeforeAll
	static void start() throws Exception
	{
		// The property is set before getTmpFolder is called and before the app starts, so the
		// store folder lies under WORK.
		System.setProperty("java.io.tmpdir", new File(AppHarness.WORK, "tmp").getPath());
		store = NpFileHandling.getTmpFolder("store");
		// Emptying the store leaves only the order written below, which makes the list and file
		// checks exact.
		FileUtils.cleanDirectory(store);
		// an order saved 61 days ago
		try(ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(store, "alt.order"))))
		{
			// 61L * 24 * 3600 * 1000 is 5,270,400,000 ms; the L keeps the product a long, because
			// an int would overflow for any span above about 24.8 days.
			out.writeObject(new ModelOrderLoad("alt", new Date(System.currentTimeMillis() - 61L * 24 * 3600 * 1000), ""));
		}
		app = AppHarness.start(false, true);
	}

	@AfterAll
	static void stop()
	{
		app.stop();
	}

	@Test
	@Order(1)
	public void oldOrdersAreOfferedOnStartAndDeleted() throws Exception
	{
		// The question about old orders is the first window after the start; answering Ja opens
		// the list of saved orders.
		Window ask = awaitWindow("Gespeicherte Bestellungen");
		answer(ask, "Ja", null);
		Window list = awaitWindow("Bestellung laden");
		assertTrue(AppHarness.label(list, "alt") != null);
		AppHarness.click(list, "Alle Bestellungen löschen");
		answer(awaitWindow("Gespeicherte Bestellungen löschen"), "Ja", null);
		AppHarness.waitFor("emptied list", () -> AppHarness.window("Bestellung laden") != null
			&& AppHarness.label(AppHarness.window("Bestellung laden"), "alt") == null);
		assertFalse(new File(store, "alt.order").exists());
		Window l = AppHarness.window("Bestellung laden");
		// The list is disposed on the event thread so that the next test starts without it.
		onEdt(() -> {
			l.dispose();
			return null;
		});
	}

	@Test
	@Order(2)
	public void savedOrderIsLoadedIntoTheCart() throws Exception
	{
		File folder = new File(AppHarness.WORK, "pics-order");
		FileUtils.deleteDirectory(folder);
		AppHarness.jpeg(folder, "a.jpg", 300, 200);
		AppHarness.jpeg(folder, "b.jpg", 300, 200);
		PanelSelectFilePic panel = app.openGroup(0);
		app.addAllOf(panel, folder, 2);
		AppHarness.click(panel, "Fotos in den Warenkorb");
		Window ok = awaitWindow("Ihre Bilder wurden dem Warenkorb hinzugef&uuml;gt.");
		AppHarness.click(ok, "OK");

		app.menu("Bestellung speichern");
		// answer presses the button with the given key after typing the given text into the input.
		answer(awaitWindow("Bitte geben Sie einen Namen f&uuml;r Ihre Bestellung an:"), "OptionPane.okButtonText", "Urlaub");
		Window saved = awaitWindow("Ihre Bestellung wurde gespeichert.");
		answer(saved, "OptionPane.okButtonText", null);
		awaitClosed(saved);
		assertTrue(new File(store, "Urlaub.order").isFile());
		// The pictures of the order are stored in a lower-case folder "urlaub"; two files whose
		// names contain ".p." are expected, one for each picture.
		assertEquals(2, new File(store, "urlaub").listFiles((d, n) -> n.contains(".p.")).length);

		// the same name again is refused, then the user gives up
		app.menu("Bestellung speichern");
		// Giving the same name again brings up a refusal, then the name prompt again, which is
		// cancelled.
		answer(awaitWindow("Bitte geben Sie einen Namen f&uuml;r Ihre Bestellung an:"), "OptionPane.okButtonText", "Urlaub");
		answer(awaitWindow("Dieser Name ist bereits vergeben. Bitte geben Sie einen anderen Namen an."), "OptionPane.okButtonText", null);
		answer(awaitWindow("Bitte geben Sie einen Namen f&uuml;r Ihre Bestellung an:"), "OptionPane.cancelButtonText", null);

		// The app goes back to the start page first, so the cart page shown after loading comes
		// from the load.
		app.menu("Startseite");
		app.menu("Bestellung laden");
		Window list = awaitWindow("Bestellung laden");
		JLabel name = onEdt(() -> (JLabel)AppHarness.find(list, c -> c instanceof JLabel && "Urlaub".equals(((JLabel)c).getText())).get(0));
		AppHarness.mouseClick(name, 1);
		answer(awaitWindow("Möchten Sie die ausgewählte Bestellung laden?"), "OptionPane.yesButtonText", null);
		Window loaded = awaitWindow("Ihre Bestellung wurde geladen.");
		answer(loaded, "OptionPane.okButtonText", null);
		awaitClosed(loaded);
		// After loading, the cart page is active and the first cell of its first row holds 2.
		assertTrue(onEdt(() -> app.view.getPanelActive() instanceof PanelShopcart));
		JTable cart = AppHarness.first(app.view.getPanelActive(), JTable.class);
		assertEquals(2, onEdt(() -> cart.getValueAt(0, 0)));
	}

	@Test
	@Order(3)
	public void orderNamedInOtherCaseKeepsItsOwnFolder() throws Exception
	{
		PersistOrder po = new PersistOrder();
		// A save under lower-case "urlaub" succeeds even though "Urlaub" exists; the test uses
		// getLastSavedOrderName to load and delete it instead of assuming what name was used.
		assertTrue(po.save(new ModelOrderCollection(), "urlaub"));
		assertEquals(0, po.load(po.getLastSavedOrderName()).countPics("files", false));
		PersistOrder.delete(po.getLastSavedOrderName());
		// The earlier order still has its two pictures, so the new order neither shared nor
		// removed its folder.
		assertEquals(2, po.load("Urlaub").countPics("files", false));
	}

}
