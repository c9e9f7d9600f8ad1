/*
 * Finalizes an order on the client. It registers the order with the server and can start a PayPal
 * payment. It then moves the processed picture files into a per-order folder next to a .dat
 * description, zips and encrypts that folder into split parts, and uploads each part with retries.
 * Finally it asks the server to finish the order and saves the order locally. orderFinalize runs
 * these stages in a fixed order on one shared FunctionResult, and each stage runs only while that
 * result is still true. Fields such as folderOrder, fileOrderZip, filesToUpload and
 * md5HashesUpload carry state from one stage to the next. Thread interruption serves as the user's
 * cancel signal, and progress is reported as weighted steps on the panel's bar.
 */
package com.np.ImageUploader.core.controller;

import com.np.ImageUploader.core.NpImageUploader;
import com.np.ImageUploader.core.model.order.ModelAddress;
import com.np.ImageUploader.core.model.order.ModelCart;
import com.np.ImageUploader.core.model.order.ModelCartRow;
import com.np.ImageUploader.core.model.order.ModelCustomer;
import com.np.ImageUploader.core.model.order.ModelOrder;
import com.np.ImageUploader.core.model.order.ModelOrderCollection;
import com.np.ImageUploader.core.model.order.ModelOrderPicture;
import com.np.ImageUploader.core.model.order.ModelPicture;
import com.np.ImageUploader.core.model.other.ModelMain;
import com.np.ImageUploader.core.model.other.NpFileHandling;
import com.np.ImageUploader.core.model.payment.ModelPayment;
import com.np.ImageUploader.core.model.payment.ModelPaymentDebit;
import com.np.ImageUploader.core.persistence.ApiConnect;
import com.np.ImageUploader.core.view.PanelOrderUpload;
import com.np.ImageUploader.core.view.ViewMain;
import com.np.ImageUploader.order.persistence.PersistOrder;
import com.renrolor.db.JdbcConnect;
import com.renrolor.io.FileOutputSplitted;
import com.renrolor.libraries.CryptUtilities;
import com.renrolor.libraries.FunctionResult;
import com.renrolor.libraries.OSUtilities;
import com.renrolor.libraries.TxtNumUtilities;
import com.renrolor.libraries.WebUtilities;
import com.renrolor.libraries.ZipUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.commons.net.io.CopyStreamAdapter;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements StatusUpdateAdapter so that getColl().process(this) can report its progress into the
 * same weighted step bar that orderFinalize drives.
 */
public class ControllerUploadOrder implements StatusUpdateAdapter {

	private static Logger log = LogManager.getLogger();
	public static final String ACTION_UPLOAD_SUCCESS = "ACTION_UPLOAD_SUCCESS";
	public static final String ACTION_UPLOAD_FAILED = "ACTION_UPLOAD_FAILED";
	public static final String ACTION_UPLOAD_ABORT = "ACTION_UPLOAD_ABORT";
	private ModelMain model;
	private ViewMain viewMain;
	/**
	 * Filled by orderFinalize through cart.set before any file is written; createOrderFile later
	 * reads its amounts and rows, so it must be set first.
	 */
	private ModelCart cart = new ModelCart();
	private ApiConnect apiConnect;
	private File folderMainUpload;
	private File folderOrder;
	private File fileOrderZip;
	private File fileOrderZipTmp;
	/**
	 * Set in orderUpload from the name of the encrypted part base, with ".nporder" replaced by
	 * ".zip.aes", and passed to every uploadFilePart call and to finishOrder.
	 */
	private String filenameOrderRemote;
	private File fileOrderDat;
	/**
	 * Replaced by the split output parts in orderCrypt; getBytesTotalUpload and orderUpload read
	 * it, and orderRemoveZipFiles deletes the files and empties it.
	 */
	private Vector<File> filesToUpload = new Vector<>();
	/**
	 * MD5 checksums of the uploaded parts, appended in upload order only after each part succeeds;
	 * orderFinalize clears it before the upload and hands it to finishOrder.
	 */
	private String md5HashesUpload = "";
	private JLabel lblProgress;
	private JProgressBar barProgress;
	private JButton btnCancel;
	/**
	 * Progress fields are volatile because the thread that runs orderFinalize writes them while
	 * GuiUpdateRunner reads pctProgress on the event dispatch thread.
	 */
	private volatile int pctProgress = 0;
	private volatile int cumulativeStatusWeight = 0;
	private volatile int currentStatusWeight = 0;
	private volatile int currentStepCount = 0;
	private volatile String currentStatusText = "";
	/**
	 * Starts at 1 so that setStatusPct divides by a nonzero total even before resetStatusSteps has
	 * been called.
	 */
	private volatile int totalStatusSteps = 1;
	/**
	 * Running sum of every weight passed to setStatusNextStep on this instance; once it exceeds
	 * totalStatusSteps, setStatusNextStep throws.
	 */
	private volatile int totalStatusStepsCheck = 0;
	/**
	 * A single runnable is reused for every bar update; it reads pctProgress at the moment it
	 * runs.
	 */
	private Runnable runnerGuiUpdate = new GuiUpdateRunner();
	/**
	 * Holds the last progress trace line so that repeated identical lines are logged only once.
	 */
	private String lastStatusLine;
	/**
	 * Estimate in MB from checkDiskSpaceSufficient; orderFinalize logs it next to the disk use it
	 * measured.
	 */
	private long lastEstimatedMbDisk;
	private final File folderOrderTmp = NpFileHandling.getTmpFolder("ordertmp");

	public class ControllerOrderCollectionException extends Exception {
		private static final long serialVersionUID = 3419307705557495354L;

		public ControllerOrderCollectionException(String msg) {
			super(msg);
		}

		public ControllerOrderCollectionException(String msg, Exception e) {
			super(msg, e);
		}
	}

	/**
	 * All working files (order folder, zip, encrypted parts) go under the "ordertmp" temp folder.
	 */
	public ControllerUploadOrder(ModelMain model, ViewMain viewMain, ApiConnect apiConnect) {
		this.model = model;
		this.viewMain = viewMain;
		this.apiConnect = apiConnect;
		folderMainUpload = folderOrderTmp;
	}

	/**
	 * Executed through SwingUtilities.invokeAndWait in setStatusPct, so the bar is updated on the
	 * event dispatch thread with the value just computed.
	 */
	private class GuiUpdateRunner implements Runnable {
		@Override
		public void run() {
			barProgress.setValue(pctProgress);
		}
	}

	/**
	 * Bridges orderZip's polling loop to setStatusPct: the percentage travels as the event's
	 * action command text, and a command that is not an integer is ignored.
	 */
	private class GuiUpdateListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent event) {
			String cmd = event.getActionCommand();
			try {
				int pct = Integer.parseInt(cmd);
				setStatusPct(pct);
			} catch (NumberFormatException e) {}
		}
	}

	/**
	 * Looks up the collection on the model at each call rather than caching it, so every stage
	 * sees the collection the model currently holds.
	 */
	private ModelOrderCollection getColl() {
		return model.getOrderCollect();
	}

	/**
	 * Returns the larger of the current size of the application's local data folder and lastUsage,
	 * which turns repeated calls into a running peak; e.g. lastUsage 500 MB and a current size of
	 * 300 MB gives 500 MB.
	 */
	private long getDiskUsageMax(long lastUsage) {
		long usage = OSUtilities.getFolderSize(new File(OSUtilities.getFolderAppDataLocal() + File.separator + "1NIGHTPRINT"));
		if (usage < lastUsage) {
			usage = lastUsage;
		}
		return usage;
	}

	/**
	 * Runs the whole order pipeline and returns the first failure it met, with a numeric code and
	 * a German user message, or success. Each try block checks result.isTrue() first, so once any
	 * stage calls setFailed, all later stages are skipped. Cancellation is detected through
	 * interruption, and the stage it lands in decides the code (23, 27, 32, 33, 34, 38). Must run
	 * off the event dispatch thread because setStatusPct uses invokeAndWait.
	 */
	public FunctionResult orderFinalize(JdbcConnect conn, PanelOrderUpload panel) throws InterruptedException {
		// Baseline for the disk use logged at the end; usageBytesMax is refreshed after each stage
		// that writes files.
		long usageBytesBegin = getDiskUsageMax(0);
		long usageBytesMax = usageBytesBegin;
		String infoTxt = "Ihre Bestellung wird hochgeladen. - Bitte unterbrechen Sie den Vorgang nicht.";
		boolean isPaypal = getColl().getPayment().isPaymentPaypalSelected();
		// Equals the sum of the setStatusNextStep weights below: 1+1+10+2+5+1+42+1 = 63, plus the
		// 1-weight PayPal wait step, giving 64 when PayPal is selected.
		resetStatusSteps(63 + (isPaypal ? 1 : 0));
		// The panel widgets are captured here; setStatusTxt, setStatusPct and disableCancelButton
		// null-check them.
		lblProgress = panel.getLblProgress();
		barProgress = panel.getBarProgress();
		btnCancel = panel.getBtnCancel();
		cart.set(conn, getColl(), model.getCustomer(), true);
		FunctionResult result = new FunctionResult(true);
		// An interrupt flag already set before any work marks the result failed, so every later
		// stage is skipped.
		if (isInterrupted()) {
			result.setFailed(23, "Der Auftragsversand wurde durch den Anwender abgebrochen.");
		}
		try {
			setStatusNextStep(1);
			setStatus(infoTxt, 0);
			if (result.isTrue()) {
				// prepareOrder is still called when getNextOrderNo reports failure.
				if (!getNextOrderNo()) {
					result.setFailed(1, "Die Verbindung zum Server ist fehlgeschlagen. Der Auftrag konnte nicht registriert werden. Bitte prüfen Sie Ihre Internetverbindung zum Server und wiederholen Sie das Abschicken der Bestellung. ");
				}
				if (!apiConnect.prepareOrder(conn, model, true)) {
					result.setFailed(2, "Die Verbindung zum Server ist fehlgeschlagen. Der Auftrag konnte nicht registriert werden. Bitte prüfen Sie Ihre Internetverbindung zum Server und wiederholen Sie das Abschicken der Bestellung.");
				}
			}
			log.trace("fin.1.2");
		} catch (Exception e) {
			OSUtilities.warnDiskSpace(folderMainUpload);
			log.error("prepareOrder failed", e);
			result.setFailed(3, "Unbekannter Fehler bei der Auftragsregistrierung aufgetreten. Bitte prüfen Sie Ihre Internetverbindung und wiederholen Sie das Abschicken der Bestellung.");
		}
		log.trace("fin.2.0");
		try {
			// Starts PayPal only when registration succeeded and a web session id exists; the
			// browser opens the login page now, and confirmation is awaited only after the files
			// are zipped and encrypted.
			if ((result.isTrue()) && (isPaypal) && (!"".equals(apiConnect.getWebSessionId()))) {
				log.trace("Starting paypal create order");
				if (apiConnect.createPaypalOrder(conn, model)) {
					log.trace("Forward to paypal login");
					String forward = ApiConnect.getUrlApiEndpoint() + "bestellen/paypal_dopayment.php?action=login&mxsid=" + apiConnect.getWebSessionId();
					WebUtilities.openWebsite(forward);
				} else {
					log.error("createPaypalOrder failed");
					result.setFailed(40, "Die Verbindung zum Server ist fehlgeschlagen. Der Auftrag konnte nicht registriert werden. Bitte prüfen Sie Ihre Internetverbindung zum Server und wiederholen Sie das Abschicken der Bestellung.");
				}
			}
		} catch (Exception e) {
			log.error("Start paypal failed", e);
			result.setFailed(4, "Unbekannter Fehler beim Initialisieren der Paypal-Transaktion aufgetreten. Bitte prüfen Sie, ob Sie mit Ihrem Internetbrowser http://www.shop.example erreichen können.");
		}
		log.trace("fin.2.5");
		try {
			if (result.isTrue()) {
				setStatusNextStep(1);
				setStatus(infoTxt, 0);
				ModelAddress addr = getColl().getAddressDeliveryFinal(model.getCustomer());
				if (!apiConnect.saveLastDeliveryAddress(addr, true)) {
					result.setFailed(5, "Die Verbindung zum Server ist fehlgeschlagen. Der Auftrag konnte nicht registriert werden. Bitte prüfen Sie Ihre Internetverbindung zum Server und wiederholen Sie das Abschicken der Bestellung.");
				}
				// Account data is sent only for a debit whose id is not positive; an id above 0
				// skips the call.
				if ((result.isTrue()) && (getColl().getPayment().isPaymentDebitSelected())) {
					ModelPaymentDebit debit = getColl().getPayment().getPaymentDebitFinal();
					if ((debit.getId() <= 0) && (!apiConnect.saveLastAccountData(debit, true))) {
						result.setFailed(6, "Die Verbindung zum Server ist fehlgeschlagen. Der Auftrag konnte nicht registriert werden. Bitte prüfen Sie Ihre Internetverbindung zum Server und wiederholen Sie das Abschicken der Bestellung.");
					}
				}
			}
		} catch (Exception e) {
			log.error("saveLastDeliveryAddress or saveLastAccountData at server failed", e);
			result.setFailed(7, "Unbekannter Fehler bei der Auftragsregistrierung aufgetreten. Bitte prüfen Sie Ihre Internetverbindung und starten den Bestellabschluss erneut.");
		}
		log.trace("fin.3.0");
		try {
			if (result.isTrue()) {
				setStatusNextStep(10);
				setStatus(infoTxt, 0);
				// Passes this controller as the status adapter, so the collection's processing
				// fills the 10-weight step; its messages_txt entry is copied into the returned
				// result on failure.
				FunctionResult res = getColl().process(this);
				if (!res.isTrue()) {
					result.setFailed(8, res.getMessageTxt());
					result.put("messages_txt", res.get("messages_txt"));
				}
				usageBytesMax = getDiskUsageMax(usageBytesMax);
			}
		} catch (InterruptedException e) {
			result.setFailed(27, "Der Auftragsversand wurde durch den Anwender abgebrochen.");
			log.info("Interrupted processing by user");
		} catch (ModelPicture.ModelPictureException e) {
			result.setFailed(9, "Unbekannter Fehler bei Auftragsvorbereitung aufgetreten.");
			log.info("Error on processing", e);
		} catch (Exception e) {
			result.setFailed(28, "Unbekannter Fehler aufgetreten. Bitte starten Sie die Auftragsbestellung erneut.");
			OSUtilities.logDiskSpace(folderMainUpload);
			log.error("Fileproc failed", e);
		}
		log.trace("fin.4.0");
		try {
			if (result.isTrue()) {
				setStatusNextStep(2);
				setStatus(infoTxt, 0);
				try {
					// Moves the processed files into the order folder; any exception here,
					// including ControllerOrderCollectionException from a failed thumbnail copy,
					// becomes code 10.
					createOrderFolder(conn);
					usageBytesMax = getDiskUsageMax(usageBytesMax);
				} catch (Exception e) {
					OSUtilities.logDiskSpace(folderMainUpload);
					log.error("Cannot create order folder", e);
					result.setFailed(10, "Fehler beim Erstellen von temporären Dateien. Bitte prüfen Sie Ihr System und starten die Bestellung erneut.");
				}
			}
			log.trace("fin.5.0");
			if (result.isTrue()) {
				try {
					// Needs folderOrder from createOrderFolder, because the .dat file is written
					// into that folder.
					if (!createOrderFile(conn)) {
						result.setFailed(11, "Die Auftragsdatei konnte nicht geschrieben werden. Bitte prüfen Sie Ihr System und starten den Bestellabschluss erneut.");
					}
				} catch (Exception e) {
					OSUtilities.logDiskSpace(folderMainUpload);
					log.error("Cannot create order file", e);
					result.setFailed(12, "Die Auftragsdatei konnte nicht geschrieben werden. Bitte prüfen Sie Ihr System und starten den Bestellabschluss erneut.");
				}
			}
			log.trace("fin.6.0");
			if (result.isTrue()) {
				setStatusNextStep(5);
				setStatus(infoTxt, 0);
				// After zipping, the plain order folder is deleted whether or not the zip
				// succeeded (except in dev mode).
				if (!orderZip()) {
					result.setFailed(13, "Unbekannter Fehler beim Erstellen von temporären Dateien. Bitte prüfen Sie Ihr System auf freien Festplattenplatz und starten den Bestellabschluss erneut.");
				}
				usageBytesMax = getDiskUsageMax(usageBytesMax);
				orderRemoveFolder();
			}
			if (result.isTrue()) {
				setStatusNextStep(1);
				log.trace("fin.6.4");
				// 2048 * 1024 = 2,097,152 bytes per encrypted part; for example, about 5 MiB of
				// encrypted output becomes three parts.
				long bytesSplitSize = 2048 * 1024;
				if (!orderCrypt(bytesSplitSize)) {
					result.setFailed(14, "Unbekannter Fehler beim Erstellen von temporären Dateien. Bitte prüfen Sie Ihr System auf freien Festplattenplatz und starten den Bestellabschluss erneut.");
				}
				usageBytesMax = getDiskUsageMax(usageBytesMax);
			}
		} catch (InterruptedException e) {
			result.setFailed(33, "Der Auftragsversand wurde durch den Anwender abgebrochen.");
			log.info("Interrupted by user");
		} catch (Exception e) {
			OSUtilities.logDiskSpace(folderMainUpload);
			log.error("Order processing failed", e);
			result.setFailed(15, "Unbekannter Fehler bei der Auftragsverarbeitung. Bitte prüfen Sie Ihre Bestellung und Ihr System und starten den Bestellabschluss erneut.");
		}
		log.trace("fin.7.0");
		try {
			// The PayPal wait sits between encryption and upload, so nothing is sent before the
			// payment is authorized.
			if ((result.isTrue()) && (isPaypal)) {
				setStatusNextStep(1);
				setStatus("Warte auf PayPal-Zahlungsbestätigung... bitte bestätigen Sie die Zahlung in Ihrem Browserfenster", 50);
				if (!waitForPaypalAuthorization()) {
					result.setFailed(16, "Fehler bei PayPal-Zahlung. Die PayPal-Transaktion müssen Sie in dem automatisch geöffneten Browserfenster bestätigen und freigeben. Dies ist fehlgeschlagen. Bitte prüfen Sie die PayPal-Zahlung und versuchen Sie den Bestellabschluss erneut.");
				}
			}
		} catch (InterruptedException e) {
			result.setFailed(34, "Der Auftragsversand wurde durch den Anwender abgebrochen.");
			log.info("Interrupted by user");
		} catch (Exception e) {
			OSUtilities.warnDiskSpace(folderMainUpload);
			log.error("PayPal wait failed", e);
			result.setFailed(17, "Fehler bei PayPal-Zahlung. Die PayPal-Transaktion müssen Sie in dem automatisch geöffneten Browserfenster bestätigen und freigeben. Dies ist fehlgeschlagen. Bitte prüfen Sie die PayPal-Zahlung und versuchen Sie den Bestellabschluss erneut.");
		}
		log.trace("fin.8.0");
		// Cleared so that hashes from an earlier run on this instance are not sent again.
		this.md5HashesUpload = "";
		try {
			if (result.isTrue()) {
				setStatusNextStep(42);
				setStatus(infoTxt, 0);
				// A false result is reported as cancellation (38) when the interrupt flag is set,
				// otherwise as a transfer error (18).
				if (!orderUpload()) {
					if (isInterrupted()) {
						result.setFailed(38, "Der Auftragsversand wurde durch den Anwender abgebrochen.");
					} else {
						result.setFailed(18, "Fehler bei der Übertragung der Bilddaten. Bitte prüfen Sie Ihre Internetverbindung und starten die Übertragung erneut.");
					}
				}
				// The encrypted parts are deleted after the upload attempt, even if it failed.
				orderRemoveZipFiles();
			}
		} catch (InterruptedException e) {
			result.setFailed(32, "Der Auftragsversand wurde durch den Anwender abgebrochen.");
			log.info("Interrupted by user");
		} catch (Exception e) {
			OSUtilities.warnDiskSpace(folderMainUpload);
			log.error("Upload failed", e);
			result.setFailed(19, "Fehler bei der Übertragung der Bilddaten. Bitte prüfen Sie Ihre Internetverbindung und starten die Übertragung erneut.");
		}
		// From this point on, the panel no longer lets the user cancel.
		disableCancelButton();
		log.trace("fin.9.0");
		try {
			if (result.isTrue()) {
				// The server receives the remote base filename and the concatenated MD5 list,
				// which it can compare against the parts it received.
				if (!apiConnect.finishOrder(conn, model, this.filenameOrderRemote, this.md5HashesUpload)) {
					result.setFailed(21, "Die Bestellung konnte durch einen Fehler nicht final abgeschlossen werden. Bitte starten Sie den Bestellabschluss später erneut.");
				}
				usageBytesMax = getDiskUsageMax(usageBytesMax);
			}
		} catch (Exception e) {
			OSUtilities.warnDiskSpace(folderMainUpload);
			log.error("Finishing failed", e);
			result.setFailed(22, "Die Bestellung konnte durch einen Fehler nicht abgeschlossen werden. Bitte starten Sie den Bestellabschluss später erneut.");
		}
		log.trace("fin.10.0");
		// Capture runs only after finishOrder succeeded, so code 20 means the order was uploaded
		// but the PayPal payment was not captured.
		if (result.isTrue()) {
			if ((isPaypal)
					&& (!apiConnect.paypalCaptureOrder(true))) {
				result.setFailed(20, "Ihre Bestellung ist hochgeladen. Die autorisierte PayPal-Zahlung konnte jedoch nicht freigegeben werden. Bitte melden Sie sich beim Kundenservice unter info@shop.example");
			}
		}
		log.trace("fin.11");
		// The outcome of orderSave and any exception from it are only logged; they never change
		// the returned result.
		boolean resultSave = false;
		try {
			if (result.isTrue()) {
				setStatusNextStep(1);
				resultSave = orderSave();
				usageBytesMax = getDiskUsageMax(usageBytesMax);
			}
		} catch (Exception e) {
			OSUtilities.warnDiskSpace(folderMainUpload);
			log.error("Save order failed", e);
		}
		// e.g. a peak of 157,286,400 bytes above the baseline is logged as 150 mb.
		long usage = usageBytesMax - usageBytesBegin;
		log.trace("Disk used: " + usage + " bytes = " + Math.round(usage / (1024 * 1024)) + " mb / estimated: " + this.lastEstimatedMbDisk + " mb");
		log.trace("Finished order with result = " + (result.isTrue() ? "true" : "false") + " / " + result.getMessageTxt());
		return result;
	}

	/**
	 * Thread.isInterrupted does not clear the flag, so every later check in the same run also sees
	 * the cancellation.
	 */
	public boolean isInterrupted() {
		boolean is = Thread.currentThread().isInterrupted();
		if (is) {
			log.info("Interrupted recognized");
		}
		return is;
	}

	@Override
	public void resetStatusSteps(int total) {
		this.totalStatusSteps = total;
		this.cumulativeStatusWeight = 0;
		this.currentStatusWeight = 0;
		this.currentStepCount = 0;
	}

	/**
	 * Polls the server every 3 s until it returns this order's number (authorized) or "-5"
	 * (refused), or until the thread is interrupted. An interrupt during sleep throws
	 * InterruptedException to the caller; a flag noticed after a poll ends the loop and the method
	 * returns false. Without a web session id it returns false at once.
	 */
	private boolean waitForPaypalAuthorization() throws InterruptedException {
		boolean result = false;
		if (!"".equals(apiConnect.getWebSessionId())) {
			log.trace("Waiting for PayPal payment");
			// Start value that differs from a real order number text, so the loop polls at least
			// once.
			String orderNoPaid = "-999";
			String orderNo = getColl().getOrderNoTxt();
			while ((!orderNoPaid.equals(orderNo)) && (!"-5".equals(orderNoPaid))) {
				Thread.sleep(3000);
				orderNoPaid = apiConnect.getPaypalPaymentAuthorization();
				if (isInterrupted()) {
					break;
				}
			}
			
			if (orderNoPaid.equals(orderNo)) {
				result = true;
			} else {
				log.trace("PayPal authorization failed (orderNoPaid = " + orderNoPaid + ")");
				result = false;
			}
			log.trace("Done with waiting for PayPal authorization");

			return result;
		}
		return result;
	}

	/**
	 * Deletes the unzipped order folder and forgets it; in dev mode the folder and field are left
	 * in place.
	 */
	private void orderRemoveFolder() {
		if (!NpImageUploader.isDevMode()) {
			try {
				FileUtils.deleteDirectory(folderOrder);
			} catch (IOException e) {
				log.error("", e);
			}
			folderOrder = null;
		}
	}

	/**
	 * Deletes the encrypted parts and clears the list; in dev mode both stay.
	 */
	private void orderRemoveZipFiles() {
		if (!NpImageUploader.isDevMode()) {
			for (File file : this.filesToUpload) {
				file.delete();
			}
			this.filesToUpload.clear();

			this.fileOrderDat = null;
		}
	}

	/**
	 * Also assigns fileOrderZip as a side effect, e.g. folder name "1001-42-SW" with ".npzp" gives
	 * folderMainUpload/1001-42-SW.npzp.
	 */
	private File getZipFilename(String postfix) {
		String filename = folderMainUpload + File.separator + getOrderFolderName();
		return this.fileOrderZip = new File(filename + postfix);
	}

	/**
	 * Zips folderOrder in the background and polls every 400 ms, forwarding the zip percentage to
	 * the current step. An interrupt during sleep cancels the zip tasks and rethrows; an interrupt
	 * flag seen after a poll cancels and returns false. Returns true only when the zip reports
	 * STATE_DONE and no cancel happened; other exceptions are logged and give false.
	 */
	private boolean orderZip() throws InterruptedException {
		this.fileOrderZip = getZipFilename(".npzp");
		log.trace("Writing file " + this.fileOrderZip.getName());
		GuiUpdateListener guiListener = new GuiUpdateListener();
		ZipUtilities zip = new ZipUtilities();
		boolean result = false;
		boolean interrupted = false;
		try {
			zip.create(this.fileOrderZip);
			zip.setRunInBackground(true);

			zip.addFolder(folderOrder, false);
			while (zip.getProgress().isBusy()) {
				try {
					Thread.sleep(400);
				} catch (InterruptedException ex) {
					zip.cancelAllTasks();
					throw ex;
				}
				int pct = zip.getProgress().getProgressPct();
				final ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, Integer.toString(pct));
				guiListener.actionPerformed(event);

				if (isInterrupted()) {
					interrupted = true;
					zip.cancelAllTasks();
					log.info("Aborting zip/2");
					break;
				}
			}
			result = (!interrupted) && (zip.getProgress().getResultState() == ZipUtilities.Progress.STATE_DONE);
		} catch (InterruptedException ex) {
			throw ex;
		} catch (Exception e) {
			log.error("Could not create zip", e);
		}
		return result;
	}

	/**
	 * Stores the current order collection locally under a fixed German display name.
	 */
	private boolean orderSave() {
		String orderName = "Ihre Bestellung";
		PersistOrder po = new PersistOrder();
		ModelOrderCollection coll = this.model.getOrderCollect();
		return po.save(coll, orderName);
	}

	/**
	 * Encrypts the zip into split parts and deletes the plain zip afterwards, even when encryption
	 * failed. fileOrderZip is redirected to the ".nporder.filepart" base name, which orderUpload
	 * later turns into the remote name; e.g. "X.nporder.filepart" becomes "X.zip.aes.filepart". On
	 * success filesToUpload holds the generated parts.
	 */
	private boolean orderCrypt(long bytesSplitSize) throws IOException {
		boolean result = false;
		this.fileOrderZipTmp = this.fileOrderZip;

		log.trace("Writing file to " + this.fileOrderZip.getName() + ".out");
		this.fileOrderZip = getZipFilename(".nporder.filepart");
		try {
			CryptUtilities cu = new CryptUtilities("PLACEHOLDER_KEY!");
			FileOutputSplitted out = new FileOutputSplitted(this.fileOrderZip.getPath(), "out", bytesSplitSize);
			cu.encryptFile(this.fileOrderZipTmp, out);
			this.filesToUpload = out.getOutputFiles();
			result = true;
		} catch (Exception e) {
			log.error("Crypt error", e);
		}
		this.fileOrderZipTmp.delete();
		return result;
	}

	@Override
	public void setStatus(String status, int pct) {
		this.currentStatusText = status;
		setStatusTxt(this.currentStatusText);
		log.trace("finalizeOrder::setStatus::Upload Step " + this.currentStepCount + " / " + status);
		setStatusPct(pct);
	}

	public void setStatusTxt(String status) {
		if (this.lblProgress != null) {
			this.lblProgress.setText(status);
		}
	}

	public void disableCancelButton() {
		if (this.btnCancel != null) {
			this.btnCancel.setEnabled(false);
		}
	}

	@Override
	public void setStatusPct(int pct) {
		double basePct = this.cumulativeStatusWeight * 1.0D / this.totalStatusSteps * 100.0D;
		double factor = this.currentStatusWeight * 1.0D / this.totalStatusSteps;
		double pctNew = pct * factor + basePct;
		this.pctProgress = ((int)pctNew);
		if (this.barProgress != null) {
			try {
				// Blocks until the event dispatch thread has applied the value; invokeAndWait
				// throws an Error when it is called on that thread itself.
				SwingUtilities.invokeAndWait(this.runnerGuiUpdate);
			} catch (InvocationTargetException | InterruptedException e) {
				// Sets the interrupt flag again so that the next isInterrupted check in the
				// pipeline sees the cancellation.
				Thread.currentThread().interrupt();
			}
		}
		String txt = "Step " + this.currentStepCount + " / " + String.format("%.1f", pctNew) + "% / " + pct + "% / " + this.currentStatusText;
		if (!txt.equals(this.lastStatusLine)) {
			log.trace(txt);
		}
		this.lastStatusLine = txt;
		// In dev mode the detailed step line replaces the user-facing label text.
		if (NpImageUploader.isDevMode()) {
			setStatusTxt(txt);
		}
	}

	@Override
	public void setStatusNextStep(int weight) throws ControllerOrderCollectionException {
		this.cumulativeStatusWeight += this.currentStatusWeight;
		this.totalStatusStepsCheck += weight;
		if (this.totalStatusStepsCheck > this.totalStatusSteps) {
			throw new ControllerOrderCollectionException("totalStatusStepsCheck is greater than predefined total value (> update totalStatusSteps to " + this.totalStatusStepsCheck + "!)");
		}
		this.currentStatusWeight = weight;
		this.currentStepCount += 1;
	}

	/**
	 * The server returns -1 on failure; that value is still stored as the order number before
	 * false is returned.
	 */
	private boolean getNextOrderNo() {
		int id = this.apiConnect.getNextOrderNo();
		getColl().setOrderNo(id);
		return id != -1;
	}

	/**
	 * Builds the per-order name, e.g. order "1001", customer 42, express production, last name
	 * "Müller": "1001-42-PROD-" + checkFilepath("müller", 18) + "-SW", with "X" added when
	 * isWeakSystem is true. Returns "folder-noname" when the collection or customer is missing.
	 */
	private String getOrderFolderName() {
		ModelOrderCollection coll = getColl();
		ModelCustomer cust = this.model.getCustomer();
		if ((coll == null) || (cust == null)) {
			return "folder-noname";
		}
		String folder = coll.getOrderNoTxt();

		folder = folder + "-" + String.valueOf(this.model.getCustomer().getCustomerId());
		if (coll.isExpressProduction()) {
			folder = folder + "-PROD";
		}
		if (coll.isExpressDeliveryAny()) {
			folder = folder + "-EILT";
		}
		if (coll.isNeutralDelivery()) {
			folder = folder + "-Neutral";
		}
		if (cust != null) {
			folder = folder + "-" + OSUtilities.checkFilepath(cust.getAddressCust().getLastname().toLowerCase(), 18);
		}
		folder = folder + "-SW";
		if (isWeakSystem()) {
			folder = folder + "X";
		}
		return folder;
	}

	/**
	 * One subfolder per invoice line text, passed through checkFilepath with a limit of 100.
	 */
	private static String getOrderSubFolderName(ModelPicture pic) {
		return OSUtilities.checkFilepath(pic.getInvoiceLineItemText(), 100);
	}

	/**
	 * Lays out folderMainUpload/<orderNo>/<order folder name>/<product>/ for the pictures and
	 * .../thumbs for the thumbnails. Final files are moved, not copied, so they leave their
	 * processing location; thumbnails are copied with a 4-digit id prefix, e.g. id 7 gives "0007-"
	 * + the name. Any order that is not a ModelOrderPicture throws.
	 */
	private void createOrderFolder(JdbcConnect conn) throws ControllerOrderCollectionException, IOException {
		this.folderOrder = new File(folderMainUpload + File.separator + this.model.getOrderCollect().getOrderNoTxt());
		File folderOrderSub = new File(this.folderOrder.getPath() + File.separator + getOrderFolderName());
		File folderOrderThumb = new File(folderOrderSub.getPath() + File.separator + "thumbs");
		folderOrderSub.mkdirs();
		folderOrderThumb.mkdirs();
		int countAll = this.model.getOrderCollect().countPics("files", true);
		int countCurrent = 0;
		for (ModelOrder order : this.model.getOrderCollect().getOrders()) {
			if (order.getClass() == ModelOrderPicture.class) {
				ModelOrderPicture orderPic = (ModelOrderPicture)order;
				for (ModelPicture pic : orderPic.getPictures()) {
					// Only pictures with a positive count that are in the cart are placed; each of
					// them advances the progress count, even when its final file is missing and
					// only a warning is logged.
					if ((pic.getCount() > 0) && (pic.isInShopCart())) {
						String folderProdTxt = getOrderSubFolderName(pic);
						File folderProduct = new File(folderOrderSub + File.separator + folderProdTxt);
						if (!folderProduct.exists()) {
							folderProduct.mkdir();
						}
						if ((pic != null) && (pic.getFinalFile() != null)) {
							File finalFile = pic.getFinalFile();
							if (finalFile == null) {
								log.warn("ControllerOrderCollect.createOrderFolder::finalFile is null");
							} else if (!finalFile.exists()) {
								log.warn("ControllerOrderCollect.createOrderFolder::finalFile does not exist: " + finalFile.getPath());
							} else {
								String filenameDest = pic.createFinalFilename();
								File fileTarget = OSUtilities.fileCheckNonExistence(folderOrderSub + File.separator + folderProdTxt + File.separator + filenameDest);

								// REPLACE_EXISTING lets the move overwrite the target path that
								// fileCheckNonExistence returned.
								Files.move(pic.getFinalFile().toPath(), fileTarget.toPath(), StandardCopyOption.REPLACE_EXISTING);
								File thumbfile = pic.getThumbLastFile();
								if (thumbfile == null) {
									log.warn("ControllerOrderCollect.createOrderFolder::thumbfile is null");
								} else {
									String thumbfilename = thumbfile.getName();
									File thumbnewfile = new File(folderOrderThumb + File.separator + String.format("%04d", pic.getUniquePicId()) + "-" + thumbfilename);
									try {
										// Files.copy without options fails when the target already
										// exists; such an error aborts the folder build through
										// ControllerOrderCollectionException.
										Files.copy(thumbfile.toPath(), thumbnewfile.toPath());
									}
									catch (Exception e) {
										OSUtilities.logDiskSpace(thumbfile);
										OSUtilities.logDiskSpace(thumbnewfile);
										if (!thumbfile.isFile()) {
											log.error("Could not copy thumbnail file to upload folder / File not found: " + thumbfile.getPath());
										}
										throw new ControllerOrderCollectionException("Could not copy thumbnail file to upload folder from " + thumbfile.getPath() + "   to   " + thumbnewfile.getPath(), e);
									}
								}
							}
						}
						countCurrent++;
						// Guards against a zero picture count; e.g. 3 of 8 pictures gives 3*100/8
						// = 37.
						int pct = countCurrent * 100 / (countAll == 0 ? 1 : countAll);
						setStatusPct(pct);
					}
				}
			} else {
				throw new ControllerOrderCollectionException("Unknown ModelOrder class");
			}
		}
	}

	/**
	 * Converts byte counts within one stream into progress for the whole upload by adding the
	 * bytes of parts already sent; e.g. 4 MiB done earlier, 1 MiB of the current part, 10 MiB
	 * total gives 50%.
	 */
	private class UploadCopyStreamAdapter extends CopyStreamAdapter {
		private long bytesStream = 0;
		private long bytesPriorUploaded = 0L;
		private long bytesTotalUpload = 0L;
		private double pctProgress = 0.0D;

		public UploadCopyStreamAdapter(long bytesStream, long bytesPriorUploaded, long bytesTotalUpload) {
			this.bytesStream = bytesStream;
			this.bytesPriorUploaded = bytesPriorUploaded;
			this.bytesTotalUpload = bytesTotalUpload;
		}

		@Override
		public void bytesTransferred(CopyStreamEvent event) {
			bytesTransferred(event.getTotalBytesTransferred(), event.getBytesTransferred(), event.getStreamSize());
		}

		@Override
		public void bytesTransferred(long bytesSent, int bytesSentPacket, long bytesStream) {
			long sent = bytesSent + this.bytesPriorUploaded;
			long total = this.bytesTotalUpload;

			this.pctProgress = (sent * 100.0D / total);
			ControllerUploadOrder.this.setStatusPct((int)this.pctProgress);
		}
	}

	/**
	 * Sums the sizes of the current parts, e.g. 2,097,152 + 2,097,152 + 1,000,000 + 1 = 5,194,305.
	 */
	public long getBytesTotalUpload() {
		// starts at 1 so the total can safely be used as a divisor
		long bytes = 1L;
		for (File file : this.filesToUpload) {
			bytes += file.length();
		}
		return bytes;
	}

	/**
	 * e.g. 4,194,304 of 5,194,305 bytes gives 80.7, shown as 80%.
	 */
	public void setStatusUpload(long sent, long total) {
		double progress = sent * 100.0D / total;
		setStatusPct((int)progress);
	}

	/**
	 * Uploads the parts in order. Each part gets an MD5, up to 5 attempts 10 s apart and, after 5
	 * failures, a dialog asking whether to keep trying; "yes" restarts the attempt count. The
	 * first part that fails, or whose MD5 cannot be computed, stops the loop. Returns true only
	 * when every part succeeded, so an empty list also gives true.
	 */
	private boolean orderUpload() throws InterruptedException {
		int attemptsMax = 5;
		int attemptsCurrent;
		int waitSecsBeforeRetry = 10;

		int filesAll = this.filesToUpload.size();
		int filesCurrentSucceeded = 0;
		long bytesTotalUpload = getBytesTotalUpload();
		long bytesUploadCompleted = 0L;
		long filesizeCurrent = 0L;

		SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");
		// Every part is sent under this one base name; uploadFilePart tells the parts apart by the
		// 1-based fileCounter.
		this.filenameOrderRemote = this.fileOrderZip.getName().replace(".nporder", ".zip.aes");
		boolean result = false;

		boolean retry;
		boolean uploaded;
		String md5File;
		int fileCounter = 0;
		for (File file : this.filesToUpload) {
			fileCounter++;
			if (isInterrupted()) {
				log.info("Interrupting orderUpload");
				break;
			}
			filesizeCurrent = file.length();
			String remoteFilenameBase = file.getName().replace(".nporder", ".zip.aes");
			md5File = "";
			try {
				md5File = CryptUtilities.getMd5Checksum(file);
				attemptsCurrent = 1;
				uploaded = false;
				retry = true;
			} catch (Exception e) {
				log.error("Cannot create MD5 hash of file " + file.getName(), e);

				break;
			}
			while (retry) {
				// The time-stamped name appears only in the trace line; uploadFile receives
				// filenameOrderRemote.
				String remoteFilename = remoteFilenameBase + "." + formatter.format(new Date());
				if (attemptsCurrent > 1) {
					try {
						Thread.sleep(waitSecsBeforeRetry * 1000);
					} catch (InterruptedException ex) {
						throw ex;
					}
				}
				log.trace("Uploading file (attempt #" + attemptsCurrent + ") " + remoteFilename);
				uploaded = uploadFile(file, this.filenameOrderRemote, bytesUploadCompleted, bytesTotalUpload, fileCounter, md5File);
				// Retry while the upload failed and fewer than attemptsMax attempts have run;
				// attemptsCurrent is then incremented, so the error log below subtracts 1.
				retry = (!uploaded) && (attemptsCurrent < attemptsMax);
				if (!uploaded) {
					log.info("Upload #" + attemptsCurrent + " failed" + (retry ? " .. retrying" : " .. aborting!"));
				}
				attemptsCurrent++;
				if ((!retry) && (!uploaded)) {
					String title = "Übertragung fehlgeschlagen";
					String message = "<html><font face='Arial'>Ihre Bestellung konnte leider nicht vollständig übertragen werden. Bitte prüfen Sie Ihre Internetverbindung<br>und starten Sie die Übertragung der Bestellung danach noch einmal neu.<br><br>Möchten Sie die Übertragung der Bestellung fortsetzen?</font></html>";
					// A modal dialog opened from the upload thread; the loop waits for the user's
					// answer.
					int reply = JOptionPane.showConfirmDialog(this.viewMain, message, title, JOptionPane.YES_NO_OPTION);
					if (reply == JOptionPane.YES_OPTION) {
						log.trace("Additional attempts due to user request");
						attemptsCurrent = 1;
						retry = true;
					}
				}
			}
			if (!uploaded) {
				log.error("Upload failed in " + (attemptsCurrent - 1) + " attempts for file " + file.getName());

				break;
			}
			filesCurrentSucceeded++;
			bytesUploadCompleted += filesizeCurrent;
			setStatusUpload(bytesUploadCompleted, bytesTotalUpload);
			// Hashes are appended only for successful parts, in the order the parts were sent.
			this.md5HashesUpload += md5File;
		}

		if (filesCurrentSucceeded == filesAll) {
			result = true;
		}
		return result;
	}

	/**
	 * Delegates to uploadFilePart with the order number text and the part counter; any exception
	 * is logged and reported as false, so orderUpload's retry loop handles it like a normal
	 * failure.
	 */
	public boolean uploadFile(File file, String remoteFilename, long priorUploadedBytes, long totalUploadBytes, int fileCounter, String md5File) {
		boolean result = false;
		try {
			result = this.apiConnect.uploadFilePart(file, remoteFilename, getColl().getOrderNoTxt(), fileCounter, md5File);
			if (!result){
				log.info("Upload failed for " + file.getName());
			}
		} catch (Exception e) {
			OSUtilities.warnDiskSpace(file);
			log.error("Error during file upload", e);
			result = false;
			log.trace("fin.8.1.e");
		}
		return result;
	}

	/**
	 * Writes the order description as alternating key and value lines with CRLF endings in UTF-8,
	 * named <customerId>-<checked last name>-<orderNo>.dat inside folderOrder, so
	 * createOrderFolder must run first. Blocks marked "~#~...~#~open~#~" and "~#~end~#~" enclose
	 * values that may span several lines. Returns false if writing fails.
	 */
	public boolean createOrderFile(JdbcConnect conn) {
		boolean result = false;
		String formatVersion = "2.9";
		ModelCustomer cust = this.model.getCustomer();
		ModelAddress custAddr = cust.getAddressCust();
		ModelOrderCollection coll = getColl();
		ModelAddress delAddr = coll.getAddressDeliveryFinal(cust);
		// Without a different delivery address, the customer's own address fills the del_ fields.
		if (!coll.isDiffDeliveryAddress()) {
			delAddr = custAddr;
		}
		String filename = this.folderOrder + File.separator + String.valueOf(cust.getCustomerId());
		filename = filename + "-" + OSUtilities.checkFilepath(cust.getAddressCust().getLastname(), 18);
		filename = filename + "-" + coll.getOrderNoTxt();
		filename = filename + ".dat";
		this.fileOrderDat = new File(filename);
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date date = new Date();
		try {
			String fileContent = "";

			fileContent = fileContent + "file_version\r\n";
			fileContent = fileContent + formatVersion + "\r\n";

			fileContent = fileContent + "date_created\r\n";
			fileContent = fileContent + dateFormat.format(date) + "\r\n";

			fileContent = fileContent + "app_version\r\n";
			fileContent = fileContent + "OA/" + NpImageUploader.getAppVersionTxt() + "/" + OSUtilities.getSystemInfo() + "\r\n";

			fileContent = fileContent + "web_order_id\r\n";
			fileContent = fileContent + coll.getOrderIdWeb() + "\r\n";

			fileContent = fileContent + "web_customer_id\r\n";
			fileContent = fileContent + cust.getCustomerId() + "\r\n";

			fileContent = fileContent + "cust_anrede\r\n";
			fileContent = fileContent + removeNewline("") + "\r\n";

			fileContent = fileContent + "cust_company\r\n";
			fileContent = fileContent + removeNewline(cust.getAddressCust().getCompany()) + "\r\n";

			fileContent = fileContent + "cust_name\r\n";
			fileContent = fileContent + removeNewline(custAddr.getFirstname()) + " " + removeNewline(custAddr.getLastname()) + "\r\n";

			fileContent = fileContent + "cust_strasse\r\n";
			fileContent = fileContent + removeNewline(custAddr.getStreet()) + " " + removeNewline(custAddr.getHouseno()) + "\r\n";

			fileContent = fileContent + "cust_address_extension1\r\n";
			fileContent = fileContent + "" + "\r\n";

			fileContent = fileContent + "cust_plz\r\n";
			fileContent = fileContent + removeNewline(custAddr.getPostcode()) + "\r\n";

			fileContent = fileContent + "cust_ort\r\n";
			fileContent = fileContent + removeNewline(custAddr.getCity()) + "\r\n";

			fileContent = fileContent + "cust_country\r\n";
			fileContent = fileContent + removeNewline(custAddr.getCountry()) + "\r\n";

			fileContent = fileContent + "del_anrede\r\n";
			fileContent = fileContent + "\r\n";

			fileContent = fileContent + "del_company\r\n";
			fileContent = fileContent + removeNewline(delAddr.getCompany()) + "\r\n";

			fileContent = fileContent + "del_name\r\n";
			fileContent = fileContent + removeNewline(delAddr.getFirstname()) + " " + removeNewline(delAddr.getLastname()) + "\r\n";

			fileContent = fileContent + "del_strasse\r\n";
			fileContent = fileContent + removeNewline(delAddr.getStreet()) + " " + removeNewline(delAddr.getHouseno()) + "\r\n";

			fileContent = fileContent + "del_address_extension1\r\n";
			fileContent = fileContent + "" + "\r\n";

			fileContent = fileContent + "del_plz\r\n";
			fileContent = fileContent + removeNewline(delAddr.getPostcode()) + "\r\n";

			fileContent = fileContent + "del_ort\r\n";
			fileContent = fileContent + removeNewline(delAddr.getCity()) + "\r\n";

			fileContent = fileContent + "del_country\r\n";
			fileContent = fileContent + removeNewline(delAddr.getCountry()) + "\r\n";

			fileContent = fileContent + "cust_telefon\r\n";
			fileContent = fileContent + removeNewline("") + "\r\n";

			fileContent = fileContent + "cust_telefax\r\n";
			fileContent = fileContent + removeNewline("") + "\r\n";

			fileContent = fileContent + "cust_email\r\n";
			fileContent = fileContent + removeNewline(cust.getEmail()) + "\r\n";
			// Debit orders write the account fields; every other payment writes only its payment
			// type text.
			if (coll.getPayment().isPaymentDebitSelected()) {
				ModelPayment pm = coll.getPayment();
				ModelPaymentDebit debit = pm.getPaymentDebitFinal();

				fileContent = fileContent + "zahlungsart\r\n";
				fileContent = fileContent + "Lastschrift" + "\r\n";

				fileContent = fileContent + "customer_account_id\r\n";
				fileContent = fileContent + debit.getId() + "\r\n";

				fileContent = fileContent + "lastschrift_bankname\r\n";
				fileContent = fileContent + removeNewline(debit.getBankname()) + "\r\n";

				fileContent = fileContent + "lastschrift_blz\r\n";
				fileContent = fileContent + removeNewline("") + "\r\n";

				fileContent = fileContent + "lastschrift_kto\r\n";
				fileContent = fileContent + removeNewline("") + "\r\n";

				fileContent = fileContent + "lastschrift_bic\r\n";
				fileContent = fileContent + removeNewline(debit.getBic()) + "\r\n";

				fileContent = fileContent + "lastschrift_iban\r\n";
				fileContent = fileContent + removeNewline(debit.getIban()) + "\r\n";

				fileContent = fileContent + "lastschrift_account_holder\r\n";
				fileContent = fileContent + removeNewline(debit.getAccountHolder()) + "\r\n";
			} else {
				fileContent = fileContent + "zahlungsart\r\n";
				fileContent = fileContent + removeNewline(coll.getPayment().getPaymentType()) + "\r\n";
			}
			fileContent = fileContent + "rnr\r\n";
			fileContent = fileContent + removeNewline(coll.getOrderNoTxt()) + "\r\n";

			fileContent = fileContent + "zsumme\r\n";
			// All amounts come from the cart that orderFinalize computed before the order folder
			// was built.
			fileContent = fileContent + TxtNumUtilities.doubleToString(this.cart.getSubtotalAmount(), ".", 4) + "\r\n";

			fileContent = fileContent + "porto\r\n";
			fileContent = fileContent + TxtNumUtilities.doubleToString(this.cart.getPostageAmount(), ".", 4) + "\r\n";

			fileContent = fileContent + "rbetrag\r\n";
			fileContent = fileContent + TxtNumUtilities.doubleToString(this.cart.getTotalAmount(), ".", 4) + "\r\n";

			fileContent = fileContent + "mwst_pct\r\n";
			fileContent = fileContent + TxtNumUtilities.doubleToString(this.cart.getCartVatRate(), ".", 4) + "\r\n";

			fileContent = fileContent + "mwst\r\n";
			fileContent = fileContent + TxtNumUtilities.doubleToString(this.cart.getVatAmount(), ".", 4) + "\r\n";

			fileContent = fileContent + "remote_addr\r\n";
			fileContent = fileContent + removeNewline("") + "\r\n";

			fileContent = fileContent + "eiloption\r\n";
			// eiloption is taken from isExpressDelivery2 and eiloption_next from
			// isExpressDelivery1.
			fileContent = fileContent + (coll.isExpressDelivery2() ? "1" : "0") + "\r\n";

			fileContent = fileContent + "eiloption_next\r\n";
			fileContent = fileContent + (coll.isExpressDelivery1() ? "1" : "0") + "\r\n";

			fileContent = fileContent + "eiloption_saturday\r\n";
			fileContent = fileContent + "0" + "\r\n";

			fileContent = fileContent + "neutral_delivery\r\n";
			fileContent = fileContent + (coll.isNeutralDelivery() ? "yes" : "no") + "\r\n";

			fileContent = fileContent + "attach_no_invoice\r\n";
			fileContent = fileContent + "0" + "\r\n";

			fileContent = fileContent + "[HEADER2]\r\n";
			fileContent = fileContent + "~#~present\r\n";
			fileContent = fileContent + "0" + "\r\n";
			fileContent = fileContent + "~#~present_text~#~open~#~\r\n";
			fileContent = fileContent + "" + "\r\n";
			fileContent = fileContent + "~#~end~#~\r\n";

			fileContent = fileContent + "[LINE_ITEMS]\r\n";

			// One block per cart row; the short description may span lines, so it sits between the
			// open and end markers with its newlines turned into CRLF.
			for (Map.Entry<String, ModelCartRow> rowEntry : this.cart.getRows().entrySet()) {
				ModelCartRow row = rowEntry.getValue();

				fileContent = fileContent + "~#~count\r\n";
				fileContent = fileContent + removeNewline("" + row.getCount()) + "\r\n";

				fileContent = fileContent + "~#~description\r\n";
				fileContent = fileContent + removeNewline(row.getDescription()) + "\r\n";

				fileContent = fileContent + "~#~shortdescription~#~open~#~\r\n";
				fileContent = fileContent + setCrLn(row.getShortDescription()) + "\r\n";
				fileContent = fileContent + "~#~end~#~\r\n";

				fileContent = fileContent + "~#~unitprice\r\n";
				fileContent = fileContent + TxtNumUtilities.doubleToString(row.getUnitprice(), ".", 4) + "\r\n";

				fileContent = fileContent + "~#~totalprice\r\n";
				fileContent = fileContent + TxtNumUtilities.doubleToString(row.getRowTotal(), ".", 4) + "\r\n";
			}
			// try-with-resources closes the writer, and thereby flushes the content, before result
			// becomes true.
			try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.fileOrderDat), "UTF-8"))) {
				out.write(fileContent);
			}
			result = true;
		} catch (IOException e) {
			log.error("Couldn't write order file", e);
			result = false;
		}
		return result;
	}

	/**
	 * Removes leading and trailing whitespace, which includes line breaks at either end of the
	 * value.
	 */
	private String removeNewline(String txt) {
		return txt.trim();
	}

	private String setCrLn(String txt) {
		return txt.replace("\n", "\r\n");
	}

	/**
	 * Estimates the temp space needed as twice the size of all cart picture source files; e.g. 300
	 * MB of sources needs 600 MB. Only ModelOrderPicture orders are counted. When space is low,
	 * the dialog suggests round(600/100)*100 + 100 + 500 = 1200 MB. For a temp path such as
	 * "C:\Temp" it names the drive "C:".
	 */
	public boolean checkDiskSpaceSufficient(ModelOrderCollection coll) {
		boolean result = true;
		long filesSizeBytes = 0L;
		for (ModelOrder order : coll.getOrders()) {
			if (order.getClass() == ModelOrderPicture.class) {
				ModelOrderPicture mop = (ModelOrderPicture)order;
				for (ModelPicture pic : mop.getPictures()) {
					if (pic.isInShopCart()) {
						File f = pic.getFileSource();
						if (f.isFile()) {
							filesSizeBytes += f.length();
						}
					}
				}
			}
		}
		// The division by 1024 * 1024 is integer division and runs before Math.round, so the
		// estimate is rounded down to whole MB.
		this.lastEstimatedMbDisk = Math.round(filesSizeBytes * 2 / (1024 * 1024));
		
		log.info("File size = " + Math.round(filesSizeBytes / (1024 * 1024)) + " mb");
		log.info("Needed = " + this.lastEstimatedMbDisk + " mb");
		if (OSUtilities.hasLowDiskSpace(new File(OSUtilities.getFolderSystemTemp()), this.lastEstimatedMbDisk)) {
			result = false;
		}
		if (!result) {
			long neededMbRounded = Math.round(this.lastEstimatedMbDisk / 100L) * 100 + 100 + 500;
			String filepath = new File(OSUtilities.getFolderSystemTemp()).getPath();
			String msgExtra = "";
			String driveTxt = "";
			if (":".equals(filepath.substring(1, 2))) {
				driveTxt = "auf " + filepath.substring(0, 2) + " ";
			}
			msgExtra = "<br><br>Bitte schaffen Sie ca. " + neededMbRounded + " MB freien Speicherplatz " + driveTxt + "und fahren mit der Bestellung fort.";
			JOptionPane.showMessageDialog(this.viewMain, "<html>Ihre Festplatte hat nicht genug Speicherplatz! Ohne ausreichenden Speicherplatz auf der Festplatte<br>kann die Bestellung nicht abgeschlossen und hochgeladen werden!" + msgExtra + "</html>", "Fehler nicht ausreichender Festplattenplatz", JOptionPane.ERROR_MESSAGE);
		}
		return result;
	}

	/**
	 * A JVM maximum heap under 2200 MB counts as weak; getOrderFolderName then appends "X" to the
	 * folder name.
	 */
	public static boolean isWeakSystem() {
		return OSUtilities.getVmMaxMemoryMb() < 2200L;
	}

}
