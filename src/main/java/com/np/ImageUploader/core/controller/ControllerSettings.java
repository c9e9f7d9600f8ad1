package com.np.ImageUploader.core.controller;

import com.np.ImageUploader.core.NpImageUploader;
import com.np.ImageUploader.core.model.other.ModelKeyValue;
import com.np.ImageUploader.core.model.other.ModelMain;
import com.np.ImageUploader.core.persistence.ApiConnect;
import com.np.ImageUploader.core.persistence.PersistKeyValue;
import com.np.ImageUploader.core.view.ViewDialog;
import com.np.ImageUploader.core.view.ViewMain;
import com.np.ImageUploader.core.view.ViewSettings;
import com.renrolor.db.JdbcConnect;
import com.renrolor.libraries.OSUtilities;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Controller for the settings dialog.
 *
 */
public class ControllerSettings implements ActionListener
{
	/**
	 * Log4j logger.
	 */
	private static Logger log = LogManager.getLogger();

	/**
	 * Reference to the main controller. Used for method calls to main view and
	 * main model other than update.
	 */
	private ControllerMain controllerMain;

	/**
	 * model communication.
	 *
	 */
	private ModelMain model;

	/**
	 * view handles GUI.
	 *
	 */
	private ViewSettings view;

	/**
	 * DB connection handler.
	 *
	 */
	private JdbcConnect conn;

	/**
	 * Create view object and register listener.
	 *
	 * @param controllerMain
	 */
	public ControllerSettings(JdbcConnect conn, ControllerMain controllerMain,
		ModelMain model)
	{
		this.conn = conn;
		this.controllerMain = controllerMain;
		this.model = model;
		/*
		 * Create view with main view: All dialogs are aligned to the main dialog
		 * to display the dialogs in the center of the main view. Register
		 * controller as listener.
		 */
		view = new ViewSettings(this.controllerMain.getViewMain(), this);

		/*
		 * Register this controller as listener to the model event.
		 */
		model.addListener(this);

		/*
		 * Load settings.
		 */
		loadSettings();

		/*
		 * View must be registered at the controller before set visible since
		 * action are initiated during display of (async design).
		 */
		view.setVisible(true);
	}

	/**
	 * Handle the actions of the settings dialog.
	 */
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		/*
		 * Handle every type of action by the user.
		 */
		switch(ae.getActionCommand())
		{
		case "ACTION_OPTIONS":
			log.trace("check options");
			break;
		case "ACTION_SAVE":
			saveSettingsProxy();
			saveSettings();
			this.controllerMain.loadProxyCredentials();
			closeWindow();
			break;
		case "ACTION_SEND_LOG":
			sendLogs();
			break;
		case "ACTION_CLOSE":
			saveSettings();
			closeWindow();
			break;
		default:
			log.error("Unknown action " + ae.getActionCommand());
			break;
		}

	}

	/**
	 * Close and clean up window.
	 */
	private void closeWindow()
	{
		view.setVisible(false);
		view.dispose();
	}

	/**
	 * Load settings and fill the GUI.
	 */
	private void loadSettings()
	{
		PersistKeyValue pkv = new PersistKeyValue(conn);
		ModelKeyValue kvHost = pkv.load("proxy_host");
		ModelKeyValue kvPort = pkv.load("proxy_port");
		ModelKeyValue kvUser = pkv.load("proxy_user");
		ModelKeyValue kvPwd = pkv.load("proxy_pwd");
		ModelKeyValue kvStartFolderDisabled = pkv
			.load("settings_startfolder_disabled");
		ModelKeyValue kvDarkMode = pkv.load("settings_darkmode");
		String host = "";
		String port = "";
		String user = "";
		String pwd = "";
		boolean sfDisabled = false;
		boolean darkMode = true;
		if(kvHost != null && kvHost.getValue() != null)
			host = kvHost.getValue();
		if(kvPort != null && kvPort.getValue() != null)
			port = kvPort.getValue();
		if(kvUser != null && kvUser.getValue() != null)
			user = kvUser.getValue();
		if(kvPwd != null && kvPwd.getValue() != null)
			pwd = kvPwd.getValue();
		if(kvStartFolderDisabled != null && kvStartFolderDisabled.getValue() != null)
		{
			if("1".equals(kvStartFolderDisabled.getValue()))
				sfDisabled = true;
		}
		if(kvDarkMode != null && kvDarkMode.getValue() != null)
		{
			if("1".equals(kvDarkMode.getValue()))
				darkMode = true;
			else
				darkMode = false;
		}
		view.set(host, port, user, pwd, sfDisabled, darkMode);
	}

	/**
	 * Save the proxy settings.
	 */
	private void saveSettingsProxy()
	{
		PersistKeyValue pkv = new PersistKeyValue(conn);
		pkv.save(new ModelKeyValue("proxy_host",
			view.getHost() == null ? "" : view.getHost()));
		pkv.save(new ModelKeyValue("proxy_port",
			view.getPort() == null ? "" : view.getPort()));
		pkv.save(new ModelKeyValue("proxy_user",
			view.getUser() == null ? "" : view.getUser()));
		pkv.save(new ModelKeyValue("proxy_pwd",
			view.getPwd() == null ? "" : view.getPwd()));
		conn.commit();
	}

	/**
	 * Save the selected settings.
	 */
	private void saveSettings()
	{
		PersistKeyValue pkv = new PersistKeyValue(conn);
		pkv.save(new ModelKeyValue("settings_startfolder_disabled",
			view.isStartFolderDisabled() ? "1" : "0"));
		pkv.save(
			new ModelKeyValue("settings_darkmode", view.isDarkMode() ? "1" : "0"));
		conn.commit();
	}

	/**
	 * Upload the main log file in a background thread.
	 */
	private void sendLogs()
	{
		final ViewMain viewMain = controllerMain.getViewMain();
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				boolean result = false;

				final String logfilename = NpImageUploader.getMainLogFile();
				result = uploadFile(new File(logfilename));
				if(!result)
				{
					log.info("Upload log file failed for " + logfilename);

					/* Display error message to user. */
					EventQueue.invokeLater(new Runnable()
					{
						@Override
						public void run()
						{
							final ViewDialog viewDialog = new ViewDialog(
								viewMain,
								"Die Logdatei konnte nicht hochgeladen werden.",
								"/np/img/logo-1np.png", true, false, 400, 400,
								450, 159);
							/*
							 * Register everything at the controller. Display
							 * the dialog.
							 */
							new ControllerDialog(viewDialog);
						}
					});
				}
			}
		};
		Thread thr = new Thread(runnable);
		thr.start();
	}

	/**
	 * Upload a file to the web server.
	 * 
	 * @param file
	 *            File to upload.
	 * @return <ul>
	 *         <li>true= file was uploaded without errors</li>
	 *         <li>false= upload failed or an exception occurred</li>
	 *         </ul>
	 */
	private boolean uploadFile(File file)
	{
		boolean result = false;

		log.trace("Uploading log file " + file.getPath());
		try
		{
			ApiConnect api = new ApiConnect(view);
			result = api.uploadLogFile(file);
		}
		catch(Exception e)
		{
			OSUtilities.warnDiskSpace(file);
			log.error("Error during file upload", e);
			result = false;
			log.trace("fin.8.1.e");
		}
		return result;
	}

	/**
	 * Load darkmode or lightmode.
	 * 
	 * @param conn
	 *            Db connection handler.
	 * @return true for dark mode (default), false for light mode.
	 */
	public static boolean loadSettingDarkMode(JdbcConnect conn)
	{
		PersistKeyValue pkv = new PersistKeyValue(conn);
		ModelKeyValue kvDarkMode = pkv.load("settings_darkmode");
		boolean result = true;
		if(kvDarkMode != null && kvDarkMode.getValue() != null)
		{
			if("1".equals(kvDarkMode.getValue()))
				result = true;
			else
				result = false;
		}
		return result;
	}
}
