package com.np.ImageUploader.core;

import com.np.ImageUploader.core.controller.ControllerMain;
import com.np.ImageUploader.core.view.PanelItemPictureList;
import com.np.ImageUploader.core.view.PanelSelectFilePic;
import com.np.ImageUploader.core.view.PanelStart;
import com.np.ImageUploader.core.view.ViewMain;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import org.apache.commons.io.FileUtils;

import stubs.shopserver.ShopServer;

/**
 * Starts the program as a user does: a ShopServer on localhost, app.properties
 * in the working folder (target/test-work), NpImageUploader.main in a thread,
 * then finds windows and presses buttons on the EDT. One program per test
 * class (one JVM per test class).
 */
public final class AppHarness
{

	/**
	 * The working folder at JVM start. db, tmp, home and app.properties all live below it, and the
	 * program's relative paths resolve against it.
	 */
	public static final File WORK = new File("").getAbsoluteFile();

	/**
	 * Set as user.home, so the program's per-user files stay inside the work folder.
	 */
	public static final File HOME = new File(WORK, "home");

	public ShopServer server;

	public ViewMain view;

	public ControllerMain controller;

	private Thread appThread;

	/**
	 * @param firstStart
	 *            true = delete the H2 db (licence not agreed, no settings)
	 * @param acceptLicence
	 *            press "Vereinbarung akzeptieren" if the licence dialog shows
	 */
	public static AppHarness start(boolean firstStart, boolean acceptLicence) throws Exception
	{
		AppHarness h = new AppHarness();
		h.launch(firstStart);
		h.awaitStarted(acceptLicence);
		return h;
	}

	public void launch(boolean firstStart) throws Exception
	{
		// When the basedir property is absent, the repository root is taken as two levels above
		// the working folder.
		File repo = new File(System.getProperty("basedir", "../.."));
		// Port 0 lets the server pick a free port; getBaseUrl then carries the actual port into
		// app.properties.
		server = new ShopServer(new File(repo, "stubs/catalog"), new File(WORK, "shopdata"), 0,
			"offapp", "localkey");
		server.start();
		// Written before the app thread starts, so main finds it in the working folder.
		Files.writeString(new File(WORK, "app.properties").toPath(), "runmode=prod\nserverhost="
			+ server.getBaseUrl() + "\naccessuser=offapp\naccesskey=localkey\n");
		// Deleting the db folder drops the licence agreement and all settings, as on a first
		// install.
		if(firstStart)
			FileUtils.deleteDirectory(new File(WORK, "db"));
		File tmp = new File(WORK, "tmp");
		tmp.mkdirs();
		HOME.mkdirs();
		// Both properties are set before main starts, so the program's temp and home folders point
		// into the work folder.
		System.setProperty("java.io.tmpdir", tmp.getPath());
		System.setProperty("user.home", HOME.getPath());
		// main blocks while the licence dialog is open, so it runs on its own thread and the
		// harness answers the dialog from here.
		appThread = new Thread(() -> NpImageUploader.main(new String[0]), "app-main");
		appThread.start();
	}

	/**
	 * Wait until main has returned with the main window shown.
	 */
	public void awaitStarted(boolean acceptLicence) throws Exception
	{
		// Allows up to 60 s for main to return, checking for the licence dialog every 100 ms.
		long end = System.currentTimeMillis() + 60000;
		while(appThread.isAlive() && System.currentTimeMillis() < end)
		{
			Window lic = window("Lizenzvereinbarung");
			// With acceptLicence false, the dialog stays open and main does not return, so the
			// wait ends in the AssertionError below.
			if(acceptLicence && lic != null)
				click(lic, "Vereinbarung akzeptieren");
			Thread.sleep(100);
		}
		if(appThread.isAlive())
			throw new AssertionError("main did not return; showing: " + showing());
		view = onEdt(() -> {
			for(Frame f : Frame.getFrames())
				if(f instanceof ViewMain && f.isShowing())
					return (ViewMain)f;
			return null;
		});
		if(view == null)
			throw new AssertionError("no main window; showing: " + showing());
		// The controller is found as the ActionListener of a menu item; the result is null if no
		// item has one.
		controller = onEdt(() -> {
			for(Component c : view.getJMenuBar().getComponents())
				if(c instanceof JMenu)
					for(Component i : ((JMenu)c).getMenuComponents())
						if(i instanceof JMenuItem)
							for(ActionListener l : ((JMenuItem)i).getActionListeners())
								if(l instanceof ControllerMain)
									return (ControllerMain)l;
			return null;
		});
		// Lets start-up events and short timers finish before the test acts.
		waitIdle();
	}

	public void stop()
	{
		if(server != null)
			server.stop();
	}

	/**
	 * The program ends with System.exit(0) (ControllerMain ACTION_CLOSE_REALLY).
	 * This trap (a SecurityManager, still allowed in Java 17) refuses the exit
	 * and records its status, so the test JVM lives on; the program's own
	 * catch logs the refusal. Returns the status or null.
	 */
	@SuppressWarnings("removal")
	public static final class ExitTrap extends SecurityManager implements AutoCloseable
	{
		/**
		 * Only the first exit status is kept. volatile because the exiting thread writes it and
		 * the test thread reads it.
		 */
		public volatile Integer status;

		public ExitTrap()
		{
			System.setSecurityManager(this);
		}

		/**
		 * Every other permission is allowed, so only exit behaves differently while the trap is
		 * installed.
		 */
		@Override
		public void checkPermission(java.security.Permission perm)
		{
		}

		@Override
		public void checkExit(int st)
		{
			if(status == null)
				status = st;
			// The exception is what stops the exit; System.exit never returns normally while this
			// is installed.
			throw new SecurityException("exit trapped");
		}

		@Override
		public void close()
		{
			// Removes the trap so later exits of the JVM proceed.
			System.setSecurityManager(null);
		}
	}

	// ---- the picture page (PanelSelectFilePic)

	/** Start page, then the tile of a product group, as a click does. */
	public PanelSelectFilePic openGroup(int group) throws Exception
	{
		menu("Startseite");
		waitFor("start page", () -> view.getPanelActive() instanceof PanelStart);
		// The tile is found by its ProductGroupID client property; get(0) throws
		// IndexOutOfBoundsException if no tile matches.
		JPanel tile = onEdt(() -> (JPanel)find(view, c -> c instanceof JPanel
			&& Integer.valueOf(group).equals(((JComponent)c).getClientProperty("ProductGroupID"))).get(0));
		mouseClick(tile, 1);
		// The page counts as ready only once its tree has a selection.
		waitFor("picture page with tree", () -> view.getPanelSelectFilePic() != null
			&& view.getPanelSelectFilePic().getTree() != null
			&& view.getPanelSelectFilePic().getTree().getSelectionPath() != null);
		return onEdt(view::getPanelSelectFilePic);
	}

	/** Open a folder in the tree and add all its pictures. */
	public List<PanelItemPictureList> addAllOf(PanelSelectFilePic panel, File folder, int count) throws Exception
	{
		onEdt(() -> {
			// Runs on the EDT because it changes Swing components; a new db connection is passed
			// on each call.
			panel.setTreeCurrentFolder(folder.getPath(), NpImageUploader.createDbConnection(), false);
			return null;
		});
		// Waits for exactly count files. A folder with more or fewer pictures ends in a timeout.
		waitFor("file list of " + folder, () -> panel.getPanelFileList().getAllItems().size() == count);
		click(panel, "Alle Fotos hinzufügen");
		waitFor(count + " pictures", () -> items(panel).size() == count);
		return items(panel);
	}

	public static List<PanelItemPictureList> items(PanelSelectFilePic p) throws Exception
	{
		return onEdt(() -> {
			List<PanelItemPictureList> l = new ArrayList<>();
			for(Component c : p.getPanelPictureList().getComponents())
				if(c instanceof PanelItemPictureList)
					l.add((PanelItemPictureList)c);
			return l;
		});
	}

	/** Click the label which carries this ActionCommand (the icons of the views). */
	public static void clickAction(Component root, String cmd) throws Exception
	{
		mouseClick(onEdt(() -> find(root, c -> c instanceof JComponent
			&& cmd.equals(((JComponent)c).getClientProperty("ActionCommand"))).get(0)), 1);
	}

	/** Text of the first label starting with the prefix. */
	public static String label(Component root, String prefix) throws Exception
	{
		return onEdt(() -> {
			for(Component c : find(root, c -> c instanceof JLabel))
				if(((JLabel)c).getText() != null && ((JLabel)c).getText().startsWith(prefix))
					return ((JLabel)c).getText();
			return null;
		});
	}

	// ---- EDT helpers

	public static <T> T onEdt(Callable<T> c) throws Exception
	{
		// Runs directly when already on the EDT, because invokeAndWait throws an Error when called
		// from the EDT.
		if(EventQueue.isDispatchThread())
			return c.call();
		AtomicReference<T> r = new AtomicReference<>();
		// Exceptions of the callable, checked or runtime, are carried back and rethrown on the
		// calling thread.
		AtomicReference<Exception> ex = new AtomicReference<>();
		EventQueue.invokeAndWait(() -> {
			try
			{
				r.set(c.call());
			}
			catch(Exception e)
			{
				ex.set(e);
			}
		});
		if(ex.get() != null)
			throw ex.get();
		return r.get();
	}

	/** Let the EDT and the program's short timers run. */
	public static void waitIdle() throws Exception
	{
		// Three rounds, each draining the events queued so far and then sleeping 150 ms: about 450
		// ms in all for timers those events start.
		for(int i = 0; i < 3; i++)
		{
			EventQueue.invokeAndWait(() -> {
			});
			Thread.sleep(150);
		}
	}

	public interface Check
	{
		boolean ok() throws Exception;
	}

	public static void waitFor(String what, Check check) throws Exception
	{
		// Polls every 100 ms for up to 20 s. The check runs on the EDT, so it may read Swing
		// state.
		long end = System.currentTimeMillis() + 20000;
		while(System.currentTimeMillis() < end)
		{
			if(onEdt(check::ok))
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("timeout waiting for " + what + "; showing: " + showing());
	}

	/** A showing window whose title is this text or which shows a label/text containing it. */
	public static Window window(String text) throws Exception
	{
		return onEdt(() -> {
			for(Window w : Window.getWindows())
				if(w.isShowing() && (text.equals(title(w)) || !find(w, c -> !(c instanceof AbstractButton)
					&& text(c).contains(text)).isEmpty()))
					return w;
			return null;
		});
	}

	public static Window awaitWindow(String text) throws Exception
	{
		AtomicReference<Window> w = new AtomicReference<>();
		waitFor("window " + text, () -> {
			w.set(window(text));
			return w.get() != null;
		});
		return w.get();
	}

	public static void awaitClosed(Window w) throws Exception
	{
		waitFor("closing of " + title(w), () -> !w.isShowing());
	}

	/** Press a button by its text, asynchronously (it may open a modal dialog). */
	public static void click(Container root, String text) throws Exception
	{
		AbstractButton b = onEdt(() -> {
			List<Component> l = find(root, c -> c instanceof AbstractButton && c.isShowing()
				&& text.equals(((AbstractButton)c).getText()));
			return l.isEmpty() ? null : (AbstractButton)l.get(0);
		});
		if(b == null)
			throw new AssertionError("no button " + text + " in " + title(root));
		// invokeLater rather than invokeAndWait: a click that opens a modal dialog would otherwise
		// block the caller until the dialog closes.
		EventQueue.invokeLater(b::doClick);
	}

	/**
	 * Answer a JOptionPane by its button (key of UIManager, e.g.
	 * "OptionPane.yesButtonText", or the option text itself), after typing the
	 * input if any.
	 */
	public static void answer(Window dlg, String button, String input) throws Exception
	{
		String text = onEdt(() -> {
			if(input != null)
				first(dlg, javax.swing.JTextField.class).setText(input);
			// The caption is looked up by key in the dialog's locale; an unknown key is used as
			// the literal caption.
			String t = javax.swing.UIManager.getString(button, dlg.getLocale());
			return t == null ? button : t;
		});
		click(dlg, text);
	}

	/** Choose a menu item by its text, as a click does. */
	public void menu(String text) throws Exception
	{
		JMenuItem item = onEdt(() -> {
			JMenuBar bar = view.getJMenuBar();
			for(Component c : bar.getComponents())
				if(c instanceof JMenu)
					for(Component i : ((JMenu)c).getMenuComponents())
						if(i instanceof JMenuItem && text.equals(((JMenuItem)i).getText()))
							return (JMenuItem)i;
			return null;
		});
		EventQueue.invokeLater(item::doClick);
	}

	/** A mouse click (pressed, released, clicked) on a component, as the user does. */
	public static void mouseClick(Component c, int count)
	{
		EventQueue.invokeLater(() -> {
			long t = System.currentTimeMillis();
			// All three events carry one timestamp and the same click count, so count 2 makes a
			// double click at 5,5.
			for(int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
				c.dispatchEvent(new MouseEvent(c, id, t, 0, 5, 5, count, false, MouseEvent.BUTTON1));
		});
	}

	public static List<Component> find(Component root, Predicate<Component> p)
	{
		List<Component> r = new ArrayList<>();
		if(p.test(root))
			r.add(root);
		// A JMenu keeps its items in a popup rather than as children, so they are reached through
		// getMenuComponents.
		if(root instanceof JMenu)
			for(Component c : ((JMenu)root).getMenuComponents())
				r.addAll(find(c, p));
		if(root instanceof Container)
			for(Component c : ((Container)root).getComponents())
				r.addAll(find(c, p));
		return r;
	}

	@SuppressWarnings("unchecked")
	public static <T> T first(Component root, Class<T> cls) throws Exception
	{
		return onEdt(() -> {
			List<Component> l = find(root, cls::isInstance);
			return l.isEmpty() ? null : (T)l.get(0);
		});
	}

	public static String text(Component c)
	{
		String t = null;
		if(c instanceof JLabel)
			t = ((JLabel)c).getText();
		else if(c instanceof AbstractButton)
			t = ((AbstractButton)c).getText();
		else if(c instanceof JTextComponent)
			t = ((JTextComponent)c).getText();
		// The tooltip is used only when the component's text is null, as for icon-only labels.
		if(c instanceof JComponent && t == null)
			t = ((JComponent)c).getToolTipText();
		return t == null ? "" : t;
	}

	public static String title(Component w)
	{
		if(w instanceof java.awt.Dialog)
			return ((java.awt.Dialog)w).getTitle();
		if(w instanceof Frame)
			return ((Frame)w).getTitle();
		return String.valueOf(w);
	}

	/** Titles and texts of the showing windows, for failure messages. */
	public static String showing() throws Exception
	{
		return onEdt(() -> {
			StringBuilder sb = new StringBuilder();
			for(Window w : Window.getWindows())
				if(w.isShowing())
				{
					sb.append("[").append(title(w)).append(":");
					for(Component c : find(w, c -> c instanceof JLabel || c instanceof JTextComponent))
					{
						String t = text(c);
						if(!t.isEmpty())
							sb.append(" ").append(t, 0, Math.min(t.length(), 100));
					}
					sb.append("] ");
				}
			return sb.toString();
		});
	}

	/** Write a small JPEG of the given size. */
	public static File jpeg(File dir, String name, int w, int h) throws IOException
	{
		dir.mkdirs();
		File f = new File(dir, name);
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h,
			java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(java.awt.Color.ORANGE);
		// Draws a centred orange rectangle of half the width and height on black: for 300x200 it
		// is 150x100 at 75,50.
		g.fillRect(w / 4, h / 4, w / 2, h / 2);
		g.dispose();
		javax.imageio.ImageIO.write(img, "jpg", f);
		return f;
	}

}
