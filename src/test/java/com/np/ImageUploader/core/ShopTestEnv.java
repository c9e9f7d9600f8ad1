package com.np.ImageUploader.core;

import com.formdev.flatlaf.FlatLightLaf;
import com.np.ImageUploader.core.controller.ControllerMain;
import com.np.ImageUploader.core.model.order.ModelAddress;
import com.np.ImageUploader.core.model.order.ModelCustomer;
import com.np.ImageUploader.core.model.order.ModelOrderPicture;
import com.np.ImageUploader.core.model.order.ModelPicture;
import com.np.ImageUploader.core.model.other.ModelKeyValue;
import com.np.ImageUploader.core.model.other.ModelMain;
import com.np.ImageUploader.core.persistence.ApiConnect;
import com.np.ImageUploader.core.persistence.PersistKeyValue;
import com.np.ImageUploader.core.persistence.PersistProduct;
import com.np.ImageUploader.core.view.ViewMain;
import com.renrolor.db.JdbcConnect;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import stubs.shopserver.ShopServer;

/**
 * Shared set-up of the shop-server tests: the server stand-in on a free port
 * with NpImageUploader.prop pointing at it, the program started as
 * NpImageUploader.startMainWindow does, and a watcher that closes the modal
 * dialogs the program shows (they would block the calling thread) and keeps
 * their texts.
 */
public final class ShopTestEnv
{

	/**
	 * Texts of closed dialogs. Guarded by its own monitor, because the watcher thread adds to it
	 * while test threads read and remove.
	 */
	private static final List<String>	dialogs	= new ArrayList<>();
	private static Thread							watcher;

	private ShopTestEnv()
	{
	}

	public static File repo()
	{
		return new File(System.getProperty("basedir", "../.."));
	}

	/** Starts the server stand-in with the shipped catalog; the program's settings point at it. */
	public static ShopServer startServer(File dataDir) throws IOException
	{
		return startServer(dataDir, new File(repo(), "stubs/catalog"));
	}

	/** Starts the server stand-in with the given catalog; the program's settings point at it. */
	public static ShopServer startServer(File dataDir, File catalogDir) throws IOException
	{
		// Port 0 and a fixed user and key. The same values go into prop so the program's requests
		// reach this server.
		ShopServer server = new ShopServer(catalogDir, dataDir, 0, "offapp", "localkey");
		server.start();
		NpImageUploader.prop.setProperty("serverhost", server.getBaseUrl());
		NpImageUploader.prop.setProperty("accessuser", "offapp");
		NpImageUploader.prop.setProperty("accesskey", "localkey");
		// The watcher is started once per JVM; later calls return at once.
		watchDialogs();
		return server;
	}

	/** Starts the main window and its controller (update check and price-list update on start). */
	public static ControllerMain startProgram(boolean forceRefDataImport)
	{
		JdbcConnect conn = NpImageUploader.createDbConnection();
		PersistKeyValue pkv = new PersistKeyValue(conn);
		// The licence is marked as agreed, so no licence dialog blocks the start.
		pkv.save(new ModelKeyValue("license_agreed", "1"));
		if (forceRefDataImport)
		{
			// A placeholder that differs from any real md5 value, so the price list is imported
			// again at start.
			pkv.save(new ModelKeyValue("refdata_last_md5", "-"));
		}
		// Committed before the controller starts, so other connections see these values.
		conn.commit();
		FlatLightLaf.setup();
		return new ControllerMain(new ModelMain(), new ViewMain(false));
	}

	public static ModelAddress address(String firstname, String city, String country)
	{
		ModelAddress a = new ModelAddress();
		a.setFirstname(firstname);
		a.setLastname("Muster");
		a.setStreet("Hauptstr.");
		a.setHouseno("1");
		a.setPostcode("10115");
		a.setCity(city);
		a.setCountry(country);
		return a;
	}

	public static ModelCustomer customer(String email, String country)
	{
		ModelCustomer cust = new ModelCustomer();
		cust.setEmail(email);
		cust.setAddressCust(address("Erika", "Berlin", country));
		return cust;
	}

	/** A new customer registered (and so logged in) as ControllerMain.actionRegister does it. */
	public static ApiConnect register(String email, String pwd) throws InterruptedException
	{
		ApiConnect api = new ApiConnect(null);
		// Registration must both succeed and show its success dialog within 5 s. The watcher
		// closes that dialog and keeps its text.
		if (!api.register(email, pwd, customer(email, "Deutschland"), false) || awaitDialog("Registrierung erfolgreich", 5000) == null)
		{
			throw new IllegalStateException("registration of " + email + " failed");
		}
		return api;
	}

	/**
	 * A model as the cart panel has it: count prints of the standard photo (a
	 * JPEG in dir, of noise when large, so that it stays big), in the cart.
	 */
	public static ModelMain cartWithPhotos(JdbcConnect conn, File dir, int count, ModelCustomer cust, boolean large) throws IOException
	{
		File jpg = new File(dir, "foto" + count + ".jpg");
		// Noise hardly compresses, so the large 3000x2000 JPEG stays big. The small 600x400 one is
		// left black.
		BufferedImage img = new BufferedImage(large ? 3000 : 600, large ? 2000 : 400, BufferedImage.TYPE_INT_RGB);
		// Fixed seed, so every run writes the same picture.
		Random random = new Random(1);
		for (int y = 0; large && y < img.getHeight(); y++)
		{
			for (int x = 0; x < img.getWidth(); x++)
			{
				img.setRGB(x, y, random.nextInt());
			}
		}
		ImageIO.write(img, "jpg", jpg);
		ModelMain model = new ModelMain();
		model.setCustomer(cust);
		// Order 0 of the collection is cast to a picture order; the cast fails if it is another
		// order type.
		ModelOrderPicture order = (ModelOrderPicture)model.getOrderCollect().getOrder(0);
		ModelPicture pic = new ModelPicture(order, jpg);
		pic.setProduct(conn, new PersistProduct(conn).getDefaultProduct(0, true));
		pic.setCount(count);
		pic.setIsInCart(true);
		order.add(pic);
		return model;
	}

	public static synchronized void watchDialogs()
	{
		if (watcher != null)
		{
			return;
		}
		// Every 50 ms the showing dialogs are closed on the EDT. An interrupt or a failed
		// invokeAndWait ends the watcher.
		watcher = new Thread(() -> {
			while (true)
			{
				try
				{
					Thread.sleep(50);
					SwingUtilities.invokeAndWait(ShopTestEnv::closeDialogs);
				}
				catch(Exception e)
				{
					return;
				}
			}
		}, "dialog-watcher");
		// Daemon, so the watcher does not keep the JVM alive after the tests.
		watcher.setDaemon(true);
		watcher.start();
	}

	private static void closeDialogs()
	{
		for (Window w : Window.getWindows())
		{
			if (w instanceof JDialog && w.isShowing())
			{
				// Stored as "title | texts", which awaitDialog and takeDialogs match against.
				StringBuilder sb = new StringBuilder(((JDialog)w).getTitle()).append(" | ");
				collectText(w, sb);
				synchronized (dialogs)
				{
					dialogs.add(sb.toString());
				}
				w.dispose();
			}
		}
	}

	private static void collectText(Component c, StringBuilder sb)
	{
		// The message string is taken directly, and the pane's labels are visited below as well,
		// so a text can appear twice.
		if (c instanceof JOptionPane && ((JOptionPane)c).getMessage() instanceof String)
		{
			sb.append(((JOptionPane)c).getMessage()).append(' ');
		}
		else if (c instanceof JLabel)
		{
			sb.append(((JLabel)c).getText()).append(' ');
		}
		else if (c instanceof JTextComponent)
		{
			sb.append(((JTextComponent)c).getText()).append(' ');
		}
		if (c instanceof Container)
		{
			for (Component child : ((Container)c).getComponents())
			{
				collectText(child, sb);
			}
		}
	}

	/** The texts of the dialogs closed since the last call. */
	public static List<String> takeDialogs()
	{
		synchronized (dialogs)
		{
			List<String> list = new ArrayList<>(dialogs);
			dialogs.clear();
			return list;
		}
	}

	/** Waits up to ms for a closed dialog whose text contains part; returns it or null. */
	public static String awaitDialog(String part, long ms) throws InterruptedException
	{
		long end = System.currentTimeMillis() + ms;
		// do-while: the list is checked at least once, even with ms 0.
		do
		{
			synchronized (dialogs)
			{
				for (String d : dialogs)
				{
					if (d.contains(part))
					{
						// The loop is left right after the removal, so the iterator is not used
						// again.
						dialogs.remove(d);
						return d;
					}
				}
			}
			Thread.sleep(50);
		}
		while (System.currentTimeMillis() < end);
		return null;
	}

}
