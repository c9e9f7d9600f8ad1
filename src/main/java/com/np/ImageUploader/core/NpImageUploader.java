package com.np.ImageUploader.core;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLightLaf;
import com.np.ImageUploader.core.controller.ControllerConsole;
import com.np.ImageUploader.core.controller.ControllerDialog;
import com.np.ImageUploader.core.controller.ControllerMain;
import com.np.ImageUploader.core.controller.ControllerSettings;
import com.np.ImageUploader.core.model.other.ModelMain;
import com.np.ImageUploader.core.model.other.NpFileHandling;
import com.np.ImageUploader.core.view.ViewConsole;
import com.np.ImageUploader.core.view.ViewDialog;
import com.np.ImageUploader.core.view.ViewMain;
import com.renrolor.db.JdbcConnect;
import com.renrolor.db.JdbcConnectH2;
import com.renrolor.libraries.AppLock;
import com.renrolor.libraries.OSUtilities;
import com.renrolor.libraries.PropertyFile;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.config.Configuration;

/**
 * Main class which starts the GUI and initializes the handling of the
 * controller/model/view classes.
 *
 */
public class NpImageUploader
{

	/**
	 * Part A of the release version.
	 */
	final private static int appVersionNoA = 1;
	
	/**
	 * Part B of the release version.
	 */
	final private static int appVersionNoB = 3;
	
	/**
	 * Part C of the release version.
	 */
	final private static int appVersionNoC = 2;
	
	/**
	 * Part D of the release version.
	 */
	final private static int appVersionNoD = 4;
	
	/**
	 * The whole version number. Every part has 2 digits.
	 */
	final private static int appVersionNo = (
		appVersionNoA * 1000000 
		+ appVersionNoB * 10000 
		+ appVersionNoC * 100 
		+ appVersionNoD);
	
	/**
	 * The version text which displays the whole version number.
	 */
	final private static String appVersion = "" 
		+ appVersionNoA + "." + appVersionNoB + "." 
		+ appVersionNoC + "." + appVersionNoD;

	/**
	 * Random id of this application session.
	 */
	public static final String uniqueSessId = UUID.randomUUID().toString();

	public static String getAppVersionTxt()
	{
		return appVersion;
	}

	/**
	 * @return Version number. Every part (4 parts) has two digits, e.g. 
	 * release 1.0.2.3 results in 01000203.
	 */
	public static int getAppVersionNo()
	{
		// With parts 1, 3, 2 and 4 this is 1*1000000 + 3*10000 + 2*100 + 4 = 1030204. The int
		// drops the leading zero of "01030204". Parts B, C and D must stay below 100, or they
		// overlap the next higher part.
		return appVersionNo;
	}

	/**
	 * Log4j logger.
	 */
	private static Logger log = LogManager.getLogger();

	/**
	 * The dark mode setting is read from the DB before any Swing component exists, because the
	 * FlatLaf setup has to run before the first view is built. If the DB could not be opened, conn
	 * is null here and is still passed on.
	 */
	public void startMainWindow()
	{
		final ModelMain model = new ModelMain();

		/* Get settings for dark or light mode. */
		JdbcConnect conn = createDbConnection();
		boolean darkMode = ControllerSettings.loadSettingDarkMode(conn);

		/*
		 * Start the GUI. The look'n'feel must be set before, at the start of
		 * every GUI.
		 */
		if(darkMode)
			FlatDarkLaf.setup();
		else
			FlatLightLaf.setup();

		final ViewMain viewMain = new ViewMain(darkMode);
		new ControllerMain(model, viewMain);

		final ViewConsole viewConsole = new ViewConsole();
		new ControllerConsole(model, viewConsole);
	}

	/**
	 * DB handling. There must be only one database handler object to avoid
	 * problems. This is stored here and returned as singleton.
	 */
	private static JdbcConnect conn = null;

	/**
	 * Marker that the db startup is already in progress.
	 */
	public static volatile boolean dbStartedAlready = false;

	/**
	 * Fetch the DB handler, open with default settings if necessary.
	 *
	 * @return
	 */
	public static JdbcConnect createDbConnection()
	{
		// Only the first caller opens the DB. A caller that sees dbStartedAlready waits up to 20 x
		// 100 ms, about 2 seconds, for conn. An interrupt ends one sleep early but does not end
		// the loop.
		if(conn == null)
		{
			boolean loadDB = true;
			if(dbStartedAlready)
			{
				loadDB = false;

				/* Wait for connection establishment. */
				log.trace("Waiting for loading DB...");
				int count = 0;
				while(conn == null && count < 20)
				{
					try
					{
						Thread.sleep(100);
					}
					catch(InterruptedException e)
					{
					}
					++count;
					log.trace("wait " + count);
				}
				// If conn is still null after waiting, this caller opens the DB itself.
				if(conn == null)
					loadDB = true;
			}
			if(loadDB)
			{
				// Set before the open starts, so that callers arriving during the open wait
				// instead of creating a second handler.
				dbStartedAlready = true;

				/* Make sure that db is running for this instance. */
				log.trace("Starting db");
				try
				{
					OSUtilities.getFolderCurrentWorking();

					/*
					 * Open DB connection.
					 */
					String dbMode = "embedded";
					String dbBootPwd = "";
					String dbName = "npappdb";
					String dbUser = "adm";
					String dbPwd = "<db-password>";
					// Relative to the working directory, so the DB files are found only when the
					// app is started from its install folder.
					String jdbcFolder = "./db/h2/" + dbName; /* relative path */
					conn = JdbcConnectH2.initDb(dbMode, dbBootPwd, jdbcFolder,
						dbName, dbUser, dbPwd);
				}
				catch(Exception e)
				{
					// On failure conn stays null, the error dialog is shown and null is returned.
					// The next call tries again.
					log.error(
						"Could not initialize application and get db " + "handler", e);
					final ViewDialog viewDialog = new ViewDialog(
						null,
						"Die Anwendung konnte nicht korrekt initialisiert "
							+ "werden. Bitte starten Sie die Anwendung erneut.",
						"/np/img/logo-1np.png", true, false, 400, 400, 450, 159);
					/*
					 * Register everything at the controller. Display the dialog.
					 */
					new ControllerDialog(viewDialog);
				}
			}
		}
		return conn;
	}

	/**
	 * Properties from the file app.properties which is located in the same dir
	 * as the jar archive.<br>
	 * <br>
	 * Application settings.<br>
	 * <ul>
	 * <li>runmode: see {@link #getRunMode()}</li>
	 * </ul>
	 */
	public static Properties prop = new Properties();

	/**
	 * Application starter properties (read-only).
	 *
	 * @return
	 *         <ul>
	 *         <li>true=file could be loaded</li>
	 *         <li>false=exception on loading</li>
	 *         </ul>
	 */
	private static boolean loadIni()
	{
		// On an IOException prop keeps its previous content, an empty Properties at startup, so
		// getRunMode then returns "prod".
		boolean result = false;

		try
		{
			/*
			 * Load app properties from file.
			 */
			prop = PropertyFile.loadPropertyFile("app.properties");
			result = true;
		}
		catch(IOException e)
		{
			log.fatal("ERROR: Cannot open file app.properties\n", e);
		}
		return result;
	}

	public static boolean isDevMode()
	{
		// Only the exact, case-sensitive value "dev8" counts.
		boolean result = "dev8".equals(getRunMode());
		return result;
	}

	/**
	 * @return true if the run mode is "dev8" or "test".
	 */
	public static boolean isDevTestMode()
	{
		boolean result = false;

		String runmode = getRunMode();
		if("dev8".equals(runmode))
			result = true;
		if("test".equals(runmode))
			result = true;
		return result;
	}

	public static boolean isProdMode()
	{
		boolean result = "prod".equals(getRunMode());
		return result;
	}

	public static boolean isTestMode()
	{
		boolean result = "test".equals(getRunMode());
		return result;
	}

	/**
	 * See application starter property "runmode".
	 *
	 * @return Run mode, "prod" if not set.
	 */
	public static String getRunMode()
	{
		// A missing or empty runmode becomes "prod". Any other unknown value is returned as it is,
		// so isProdMode, isDevMode and isTestMode are all false for it.
		String runmode = prop.getProperty("runmode");
		if(runmode == null)
			runmode = "prod";
		if("".equals(runmode))
			runmode = "prod";
		return runmode;
	}

	/**
	 * Get the filename of the main logfile.
	 * 
	 * @return Filename of main file.
	 */
	public static String getMainLogFile()
	{
		String logfile = "";
		// Returns "" if no appender is named "RollingFile" or if that appender is not a
		// RollingFileAppender.
		LoggerContext ctx = (LoggerContext)LogManager.getContext();
		Configuration conf = ctx
			.getConfiguration();
		Appender app = conf
			.getAppender("RollingFile");
		if(app instanceof RollingFileAppender)
		{
			final RollingFileAppender fapp = (RollingFileAppender)app;
			logfile = fapp.getFileName();
		}
		return logfile;
	}

	/**
	 * Main method for starting the app.
	 *
	 * @param args
	 *            Command line arguments. Not used.
	 */
	public static void main(String[] args)
	{
		try
		{
			log.info("App version = " + NpImageUploader.getAppVersionTxt()
				+ " / " + NpImageUploader.getAppVersionNo());
			log.info("OS version = " + OSUtilities.getSystemInfo());
			log.trace(OSUtilities.logMemoryStats());

			File tmpFolder = new File(OSUtilities.getFolderSystemTemp());
			OSUtilities.logDiskSpace(tmpFolder);

			// The lock file path is relative to the working directory. If the lock is held, only
			// the dialog is shown and the main window never starts.
			if(!AppLock.lockInstance("config" + File.separator + "app.lock"))
			{
				log.fatal("Could not lock application instance");

				/* Display error message to user. */
				final ViewDialog viewDialog = new ViewDialog(
					null,
					"Die Anwendung ist bereits gestartet.",
					"/np/img/logo-1np.png", true, false, 400, 400, 450, 159);
				/*
				 * Register everything at the controller. Display the dialog.
				 */
				new ControllerDialog(viewDialog);
			}
			else
			{

				NpImageUploader np = new NpImageUploader();
				// If app.properties cannot be loaded, main returns without opening any window.
				// Only the fatal log entry remains.
				if(loadIni())
				{
					/*
					 * Use custom logo for taskbar.
					 */
					File file = new File("logo.png");
					if(!OSUtilities.setTaskbarIconAndTxt(file, null))
						log.trace("Taskbar: Could not set custom icon and "
							+ "badge text");

					/* Some debug message. */
					log.trace("appdata tmp folder = "
						+ NpFileHandling.getTmpFolder());
					log.trace("tmp folder = "
						+ OSUtilities.getFolderSystemTemp());
					log.trace("pic folder = "
						+ OSUtilities.getFolderMyPictures());
					log.trace("doc folder = "
						+ OSUtilities.getFolderMyDocuments());
					log.trace(
						"desk folder = " + OSUtilities.getFolderDesktop());

					/* Resume startup. */
					np.startMainWindow();
				}
			}
		}
		catch(Exception e)
		{
			/*
			 * Can't do anything if this exception occurs. Just print message and
			 * stop.
			 */
			log.error("Main exception catched", e);
		}
		catch(Error e)
		{
			// Errors such as OutOfMemoryError are caught as well, and the memory stats are logged
			// to help diagnose them.
			log.error("Main error catched", e);
			log.trace(OSUtilities.logMemoryStats());
		}
	}

}
