/*
 * Builds a fresh home folder with pictures, plain folders, a hidden folder and text files before
 * the app starts, and then drives the picture page of a product group through AppHarness. It goes
 * through the folder tree and the file list to the picture list, with its count, price, rotation
 * and product choice, and then into the cart. Swing state is read and changed on the event thread
 * through onEdt, and every effect in the UI is awaited with waitFor because the panel updates it
 * later. All tests share one running app and the folders made in start.
 */
package com.np.ImageUploader.core.view;

import static com.np.ImageUploader.core.AppHarness.onEdt;
import static com.np.ImageUploader.core.AppHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.np.ImageUploader.core.AppHarness;
import com.np.ImageUploader.core.NpImageUploader;
import com.np.ImageUploader.core.model.order.ModelPicture;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * From a start page tile to the picture page of the product
 * group, through the folder tree to a folder, its pictures into the picture
 * list, count and price, and into the cart.
 */
public class PanelSelectFilePicTest
{

	static AppHarness app;

	static File folder;

	@BeforeAll
	static void start() throws Exception
	{
		// Deleting HOME first makes the tree listing exact, so the children of home are only the
		// folders created below.
		FileUtils.deleteDirectory(AppHarness.HOME);
		File bilder = new File(AppHarness.HOME, "Bilder");
		folder = new File(bilder, "Urlaub");
		// One extension is lower case and one upper case, and both must be listed; notiz.txt must
		// not be listed.
		AppHarness.jpeg(folder, "strand.jpg", 300, 200);
		AppHarness.jpeg(folder, "berg.JPG", 200, 300);
		FileUtils.writeStringToFile(new File(folder, "notiz.txt"), "x", "UTF-8");
		// With alpha, Zeta, a hidden folder and datei.txt, the expected listing "alpha, Bilder,
		// Zeta" shows that the hidden folder and the file are left out and that sorting ignores
		// case, since upper-case B falls between lower-case a and upper-case Z.
		new File(AppHarness.HOME, "alpha").mkdirs();
		new File(AppHarness.HOME, "Zeta").mkdirs();
		new File(AppHarness.HOME, ".versteckt").mkdirs();
		FileUtils.writeStringToFile(new File(AppHarness.HOME, "datei.txt"), "x", "UTF-8");
		app = AppHarness.start(false, true);
	}

	@AfterAll
	static void stop()
	{
		app.stop();
	}

	/**
	 * Returns the labels of a node's children in model order; it is called through onEdt because
	 * the tree model is Swing state.
	 */
	static List<String> names(TreeModel m, Object node)
	{
		List<String> l = new ArrayList<>();
		for(int i = 0; i < m.getChildCount(node); i++)
			l.add(m.getChild(node, i).toString());
		return l;
	}

	/**
	 * Finds a child by its label; if none matches, it fails the test with a list of the labels
	 * that are present.
	 */
	static Object child(TreeModel m, Object node, String name)
	{
		for(int i = 0; i < m.getChildCount(node); i++)
			if(m.getChild(node, i).toString().equals(name))
				return m.getChild(node, i);
		throw new AssertionError(name + " not in " + names(m, node));
	}

	static String price(int count, double unit)
	{
		// Builds the expected price label with the default locale; for example, price(3, 0.19)
		// gives a total of 0.57, because 0.5700000000000001 is rounded to two places.
		return String.format("Preis: %d x %.2f = %.2f €", count, unit, count * unit);
	}

	@Test
	public void browseToFolderAddPicturesCountAndPutInCart() throws Exception
	{
		PanelSelectFilePic panel = app.openGroup(0);
		JTree tree = panel.getTree();

		// "Desktop" is the home folder here; folders only, no hidden ones, sorted
		AppHarness.clickAction(panel, "ACTION_TREE_DESKTOP");
		// Waits until the selected tree node carries the name of the home folder.
		waitFor("home selected", () -> tree.getSelectionPath() != null && AppHarness.HOME.getName()
			.equals(tree.getSelectionPath().getLastPathComponent().toString()));
		TreeModel m = tree.getModel();
		Object home = onEdt(() -> tree.getSelectionPath().getLastPathComponent());
		assertEquals(List.of("alpha", "Bilder", "Zeta"), onEdt(() -> names(m, home)));
		onEdt(() -> {
			Object bilder = child(m, home, "Bilder");
			Object urlaub = child(m, bilder, "Urlaub");
			// Selecting the path home, Bilder, Urlaub is what makes the panel load the file list
			// of that folder.
			tree.setSelectionPath(tree.getSelectionPath().pathByAddingChild(bilder).pathByAddingChild(urlaub));
			return null;
		});
		// Only the two pictures are listed; notiz.txt is left out.
		waitFor("file list of Urlaub", () -> panel.getPanelFileList().getAllItems().size() == 2);
		// A TreeSet makes the comparison independent of the order of the list.
		TreeSet<String> files = onEdt(() -> {
			TreeSet<String> s = new TreeSet<>();
			for(PanelItemFileList i : panel.getPanelFileList().getAllItems())
				s.add(i.getFile().getName());
			return s;
		});
		assertEquals(new TreeSet<>(List.of("berg.JPG", "strand.jpg")), files);

		// all pictures with the default product, price per item
		AppHarness.click(panel, "Alle Fotos hinzufügen");
		waitFor("two pictures", () -> AppHarness.items(panel).size() == 2);
		PanelItemPictureList item = AppHarness.items(panel).get(0);
		assertEquals("Foto 10x15", onEdt(() -> item.getPicture().getProduct().getDescription()));
		// The default product costs 0.19 per picture.
		waitFor("price label", () -> price(1, 0.19).equals(AppHarness.label(item, "Preis:")));

		AppHarness.clickAction(item, "ACTION_PICLIST_COUNT_PLUS");
		waitFor("count 2", () -> item.getPicture().getCount() == 2);
		waitFor("price for 2", () -> price(2, 0.19).equals(AppHarness.label(item, "Preis:")));

		// a typed count updates the price as well
		onEdt(() -> {
			// Setting the text of the count field, without pressing Enter, is enough to update the
			// price.
			AppHarness.first(item, JTextField.class).setText("3");
			return null;
		});
		waitFor("price for 3", () -> price(3, 0.19).equals(AppHarness.label(item, "Preis:")));

		// turning the picture gives it a new thumbnail
		File thumb = onEdt(() -> item.getPicture().getThumbLastFile());
		AppHarness.clickAction(item, "ACTION_ROTATE");
		// The thumbnail counts as turned once the file is a new, non-empty one that differs from
		// the file saved before the click.
		waitFor("turned thumbnail", () -> {
			File f = item.getPicture().getThumbLastFile();
			return f != null && !f.equals(thumb) && f.length() > 0;
		});

		// another product and surface of this picture: their prices add up
		onEdt(() -> {
			// Every combo box of the item is searched for an entry containing 13x18 or equal to
			// Seidenmatt, and the matching entry is selected; with the count of 3 kept, the price
			// per picture becomes 0.42.
			for(Component c : AppHarness.find(item, c -> c instanceof JComboBox))
				for(int i = 0; i < ((JComboBox<?>)c).getItemCount(); i++)
				{
					String t = String.valueOf(((JComboBox<?>)c).getItemAt(i));
					if(t.contains("13x18") || t.equals("Seidenmatt"))
						((JComboBox<?>)c).setSelectedIndex(i);
				}
			return null;
		});
		waitFor("price of 13x18 Seidenmatt", () -> price(3, 0.42).equals(AppHarness.label(item, "Preis:")));

		// The pictures are collected before the move to the cart, because the picture list is
		// emptied afterwards.
		List<ModelPicture> pics = new ArrayList<>();
		for(PanelItemPictureList i : AppHarness.items(panel))
			pics.add(i.getPicture());
		AppHarness.click(panel, "Fotos in den Warenkorb");
		Window done = AppHarness.awaitWindow("Ihre Bilder wurden dem Warenkorb hinzugef&uuml;gt.");
		AppHarness.click(done, "OK");
		AppHarness.awaitClosed(done);
		for(ModelPicture p : pics)
			assertTrue(p.isInShopCart());
		waitFor("picture list emptied", () -> AppHarness.items(panel).isEmpty());
	}

	@Test
	public void addAllWithoutPicturesAsksToChooseSome() throws Exception
	{
		// Group 22 is opened, and then the empty alpha folder is set directly instead of being
		// chosen through the tree.
		PanelSelectFilePic panel = app.openGroup(22);
		File empty = new File(AppHarness.HOME, "alpha");
		onEdt(() -> {
			panel.setTreeCurrentFolder(empty.getPath(), NpImageUploader.createDbConnection(), false);
			return null;
		});
		waitFor("empty folder listed", () -> panel.getPanelFileList().getAllItems().isEmpty());
		// With an empty file list, adding all pictures shows a hint and adds nothing.
		AppHarness.click(panel, "Alle Fotos hinzufügen");
		Window hint = AppHarness.awaitWindow("Bitte w&auml;hlen Sie vorab einige Bilder aus der Dateiliste aus.");
		AppHarness.click(hint, "OK");
		AppHarness.awaitClosed(hint);
		assertTrue(AppHarness.items(panel).isEmpty());
	}

	@Test
	public void pictureThatCannotBeLoadedLeavesTheFileListOnTheEventThread() throws Exception
	{
		// The Defekt folder holds one real JPEG and one text file named like a JPEG.
		File defekt = new File(AppHarness.HOME, "Bilder/Defekt");
		AppHarness.jpeg(defekt, "see.jpg", 300, 200);
		FileUtils.writeStringToFile(new File(defekt, "kaputt.jpg"), "kein Bild", "UTF-8");
		PanelSelectFilePic panel = app.openGroup(0);
		List<String> offEdt = new CopyOnWriteArrayList<>();
		// The listener is added on the event thread before the folder is set, so it sees every
		// removal made during the load, and it records the thread name of any removal made off the
		// event thread.
		onEdt(() -> {
			panel.getPanelFileList().addContainerListener(new ContainerAdapter()
			{
				@Override
				public void componentRemoved(ContainerEvent e)
				{
					if(!EventQueue.isDispatchThread())
						offEdt.add(Thread.currentThread().getName());
				}
			});
			panel.setTreeCurrentFolder(defekt.getPath(), NpImageUploader.createDbConnection(), false);
			return null;
		});
		waitFor("only see.jpg listed", () -> panel.getPanelFileList().getAllItems().size() == 1
			&& "see.jpg".equals(panel.getPanelFileList().getAllItems().get(0).getFile().getName()));
		// An empty list shows that every removal from the file list ran on the event thread.
		assertEquals(List.of(), offEdt);
	}

}
