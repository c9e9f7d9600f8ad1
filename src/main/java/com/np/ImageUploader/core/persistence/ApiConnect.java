/*
 * Talks to the shop's web backend over HTTP POST for the desktop uploader. Each public operation
 * builds an argument map with createRequest, adds its own fields, sends it through requestApi and
 * reads the JSON reply with parseRequestResponse. parseRequestResponse records the last action,
 * status and error code in fields and, unless told to stay silent, hands them to showResultMsg,
 * which maps error codes to German dialogs on the parent component. A session token obtained by
 * login and a web session id taken from replies are kept in fields and attached to every later
 * request, so session-bound calls need a prior successful login. Results come back as booleans or
 * as marker values such as -1, "-999", null or an empty vector when the status is not OK.
 */
package com.np.ImageUploader.core.persistence;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.np.ImageUploader.core.NpImageUploader;
import com.np.ImageUploader.core.model.order.ModelAddress;
import com.np.ImageUploader.core.model.order.ModelCart;
import com.np.ImageUploader.core.model.order.ModelCustomer;
import com.np.ImageUploader.core.model.order.ModelOrderCollection;
import com.np.ImageUploader.core.model.order.ModelVoucher;
import com.np.ImageUploader.core.model.other.ModelMain;
import com.np.ImageUploader.core.model.other.ModelProxyCredentials;
import com.np.ImageUploader.core.model.payment.ModelPaymentDebit;
import com.np.ImageUploader.core.view.ViewDialogLink;
import com.renrolor.db.JdbcConnect;
import com.renrolor.libraries.CryptUtilities;
import com.renrolor.libraries.JsonUtilities;
import com.renrolor.libraries.OSUtilities;
import com.renrolor.libraries.TxtNumUtilities;
import com.renrolor.net.NetLibrary;
import com.renrolor.net.ProgressEntityWrapper;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Base64;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ApiConnect
{

	private static Logger	log								= LogManager.getLogger();

	/**
	 * Relative script paths appended directly to the host from getUrlApiEndpoint; requestApi uses
	 * urlBackend for normal calls and urlBackendLog when its isLog flag is true.
	 */
	private static final String		urlBackend	= "bestellen/webservice-offapp/offapp_backend.php";
	private static final String		urlBackendLog	= "bestellen/webservice-offapp/offapp_backend_log.php";

	/**
	 * Token from a successful login, sent as auth_sesstoken by createRequest and cleared by reset.
	 * An empty value means no session, which isActiveSession checks before contacting the server.
	 */
	private String													sessionToken;
	/**
	 * Copied from the WebSessId field of parsed replies; when non-empty, createRequest also sends
	 * it as mxsid.
	 */
	private String													webSessId;
	
	/**
	 * Passed to each NetLibrary created in requestApi; stays null until setProxyCredentials is
	 * called.
	 */
	private ModelProxyCredentials 					proxyCredentials = null;

	/**
	 * Filled by determineAppVersion; -1 means no successful version query yet.
	 */
	private int															appVersionAvailable	= -1;
	private int															appVersionMin	= -1;
	
	/**
	 * Seconds. requestApi raises both values for file uploads, and getUrlBufferedReader multiplies
	 * them by 1000 because HttpURLConnection expects milliseconds.
	 */
	private static final int								timeoutConnectSecsDefault = 30;
	private static final int								timeoutResponseSecsDefault = 60;
	

	/**
	 * Parent component for every dialog shown by showResultMsg.
	 */
	private Component												comp								= null;

	/**
	 * State of the most recent call, written by parseRequestResponse and read by showResultMsg.
	 * loginLastAuthResult holds the server's auth_result so an auth_failed dialog can tell a
	 * locked account from wrong credentials.
	 */
	private String													apiLastAction				= "";
	private String													apiLastErrorCode		= "";
	private String													apiLastStatus				= "";
	private String													loginLastAuthResult	= "";

	public ApiConnect(Component component)
	{
		sessionToken = "";
		webSessId = "";

		comp = component;
	}
	
	public void setProxyCredentials(ModelProxyCredentials credentials)
	{
		proxyCredentials = credentials;
	}

	/**
	 * The API host with offapp/ appended; with no serverhost property this is the built-in default
	 * host followed by offapp/.
	 */
	public static String getUrlRefDataEndpoint()
	{
		return getUrlApiEndpoint() + "offapp/";
	}

	/**
	 * Reads serverhost from the application properties on every call, so a changed property takes
	 * effect at once; null or empty falls back to the built-in host. The value must end with a
	 * slash because script paths are appended without one.
	 */
	public static String getUrlApiEndpoint()
	{
		String host = NpImageUploader.prop.getProperty("serverhost");
		if (null==host || "".equals(host))
		{
			host = "https://www1.shop-host.example/";
		}
		
		return host;
	}

	/**
	 * Resolves the same serverhost property as getUrlApiEndpoint; only the fallback host differs.
	 */
	public static String getUrlWebsite(boolean getProductiveSite)
	{
		String host = NpImageUploader.prop.getProperty("serverhost");
		if (null==host || "".equals(host))
		{
			host = "https://www.shop-host.example/";
		}
		
		return host;
	}

	/**
	 * Plain request with no progress listener and no attachment.
	 */
	private JsonObject requestApi(ApiConnectArgs args, boolean isLog)
	{
		return requestApi(args, isLog, null, null, null);
	}
	
	/**
	 * Sends args as a POST and returns the reply parsed as a JsonObject, or null when sending
	 * threw, the reply was empty or the text was not a JSON object. Errors during sending and
	 * parsing are logged, not rethrown, so callers see failure only as null, which
	 * parseRequestResponse turns into the connection_error code.
	 */
	private JsonObject requestApi(ApiConnectArgs args, boolean isLog, ProgressEntityWrapper.ProgressListener listener, File attachFileLocal, String attachFilenameRemote)
	{

		int timeoutConnectSecs = timeoutConnectSecsDefault;
		int timeoutResponseSecs = timeoutResponseSecsDefault;
		
		// Cleared first so a code from an earlier call cannot survive a failed request.
		apiLastErrorCode = "";
		apiLastStatus = "";

		// file uploads get longer timeouts
		if (attachFileLocal != null)
		{
			// With an attachment the connect timeout becomes 60 s instead of 30 s and the response
			// timeout 150 s instead of 60 s.
			timeoutConnectSecs = timeoutConnectSecsDefault*2;
			timeoutResponseSecs = 150;
		}

		
		NetLibrary net = new NetLibrary(proxyCredentials, timeoutConnectSecs, timeoutResponseSecs);
		URL url = null;
		String response = "";
		try
		{
			// isLog only changes the script path; host, credentials and timeouts are the same for
			// both.
			String urlstr = getUrlApiEndpoint() + (!isLog ? urlBackend : urlBackendLog);
			url = new URL(urlstr);
			
			if (NpImageUploader.isDevMode())
			{
				log.trace("ApiConnect::requestApi: Connecting to " + url);
			}
			
      // Access credentials for the server: user from accessuser, falling back to offapp, and the
      // key from accesskey.
      String accessuser = NpImageUploader.prop.getProperty("accessuser");
      if (null==accessuser || "".equals(accessuser))
      {
      	accessuser = "offapp";
      }
			net.setAuth(accessuser, NpImageUploader.prop.getProperty("accesskey"));
			// If sendPost throws, response stays empty and the method goes on to return null.
			response = net.sendPost(url, args, listener, attachFileLocal, attachFilenameRemote);
			if ("".equals(response))
			{
				log.error("ERROR: Got empty response from " + args.get("action") + " request, url = " + (url == null ? "" : url));
			}
		}
		catch (IOException ioe)
		{
			log.trace("requestApi.sendPost failed with IOException", ioe);
			log.trace("URL = " + (url == null ? "" : url));
			log.trace("response = " + response);
		}
		catch (Exception e)
		{
			log.trace("requestApi.sendPost failed with Exception", e);
			log.trace("URL = " + (url == null ? "" : url));
			log.trace("response = " + response);
		}

		JsonObject jsonObj = null;
		// Only non-empty text is parsed; a parse exception leaves jsonObj null, just like a failed
		// request.
		if (!"".equals(response) && response != null)
		{
			try
			{
				Gson gson = new Gson();
				
				jsonObj = gson.fromJson(response, JsonObject.class);
			}
			catch (Exception e)
			{
				log.error("Error when parsing json response string", e);
				log.trace("response = " + response);
			}
		}

		return jsonObj;
	}

	/**
	 * Sends the credentials with action offapp_loginAuth and, when the status is OK, stores
	 * session_token so later requests are authenticated. The reply is checked silently and the
	 * result dialog is shown afterwards in every case, including connection_error when no reply
	 * came.
	 */
	public boolean login(String authUser, String authPwd)
	{
		loginLastAuthResult = "";

		ApiConnectArgs args = createRequest("offapp_loginAuth");
		args.put("authuser", authUser);
		args.put("authpassword", authPwd);


		JsonObject jsonObj = requestApi(args, false);

		boolean result = parseRequestResponse(args, jsonObj, true);
		
		// auth_result is stored before showResultMsg runs so an auth_failed dialog can show the
		// account-locked text.
		if (jsonObj != null)
		{
			loginLastAuthResult = jsonObj.get("auth_result").getAsString();
			log.trace("auth_result = " + loginLastAuthResult);
			if (result)
			{
				// A reply without session_token leaves the previous token unchanged.
				try {
					sessionToken = jsonObj.get("session_token").getAsString();
				} catch (Exception e) {}
			}
		}
	
		showResultMsg(apiLastAction, apiLastStatus, apiLastErrorCode);
		return result;
	}

	/**
	 * Asks the server to email a new password; with silentMode false the dialog reflects the
	 * returned code, for example ok_sendNewPwd or failed_sendNewPwd.
	 */
	public boolean sendNewPwd(String email, boolean silentMode)
	{
		ApiConnectArgs args = createRequest("offapp_sendNewPwd");
		args.put("email", email);

		JsonObject jsonObj = requestApi(args, false);

		boolean result = parseRequestResponse(args, jsonObj, silentMode);
	
		return result;
	}

	/**
	 * Sends the credentials plus the customer's email and address under the cust_ prefix. On OK it
	 * logs in with the same credentials, so the returned value is then the login result and a
	 * session token is held afterwards.
	 */
	public boolean register(String authUser, String authPwd, ModelCustomer cust, boolean silentMode)
	{
		ApiConnectArgs args = createRequest("offapp_registerCustomer");
		args.put("authuser", authUser);
		args.put("authpassword", authPwd);
		addReqArgsCustomer(args, cust);


		JsonObject jsonObj = requestApi(args, false);

		boolean result = parseRequestResponse(args, jsonObj, silentMode);
		
		if (result)
		{
			result = login(authUser, authPwd);  
		}
	
		return result;
	}
	
	/**
	 * Opens a GET to any URL with the same basic-auth credentials and default timeouts as the API
	 * calls and returns a reader over the body, or null on a malformed URL or I/O error. The
	 * caller owns the reader and must close it.
	 */
	public static BufferedReader getUrlBufferedReader(String urlsite)
	{
		BufferedReader buf = null;
		try
		{
			URL url = new URL(urlsite);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			
			conn.setConnectTimeout(timeoutConnectSecsDefault*1000);
			conn.setReadTimeout(timeoutResponseSecsDefault*1000);
			
	    String accessuser = NpImageUploader.prop.getProperty("accessuser");
	    if (null==accessuser || "".equals(accessuser))
	    {
	    	accessuser = "offapp";
	    }

			String loginPassword = accessuser + ":" + NpImageUploader.prop.getProperty("accesskey");  
			// HTTP Basic authentication: base64 of user:key, sent in the Authorization header.
			String encoded = Base64.getEncoder().encodeToString(loginPassword.getBytes());
			conn.setRequestProperty("Authorization", "Basic " + encoded);

			buf = new BufferedReader(new InputStreamReader( conn.getInputStream()));
		}
		catch(MalformedURLException e)
		{
			log.error("", e);
			buf = null;
		}
		catch(IOException e)
		{
			log.error("", e);
			buf = null;
		}
		return buf;
	}

	/**
	 * Turns a result into a dialog or nothing. The exact codes failed and ok reach switches with
	 * only a default branch, so they show nothing; the listed success codes and a few failures are
	 * silent; other known codes show a German message; any unlisted code shows an Unknown return
	 * code error and is logged.
	 */
	private void showResultMsg(String action, String status, String errorCode)
	{
		log.trace("Return code = " + status + " / " + errorCode + " / " + action);
		
		if ("failed".equals(errorCode))
		{
			switch(action)
			{
			default:
				break;
			}
		}
		else if ("ok".equals(errorCode))
		{
			switch(action)
			{
			default:
				break;
			}
		}
		else
		{
			switch(errorCode)
			{
			case "ok_session_verified":
			case "session_not_verified":
			case "ok_login":
			case "ok_saveCustomer":
			case "ok_getCustomer":
			case "failed_getCustomer":
			case "ok_getLastDeliveryAddresses":
			case "ok_getNextOrderNo":
			case "ok_prepareOrder":
			case "ok_getLastAccountData":
			case "ok_finishOrder":
			case "ok_saveLastAccountData":
			case "failed_saveLastAccountData":
			case "ok_getAppVersion":
			case "ok_paypalCaptureOrder":
			case "ok_getPaypalPaymentAuthorization":
			case "ok_concatUploadedFile":
			case "ok_moveLogfile":
			case "ok_checkVoucherValidity":
				// nothing
				break;
				
			case "failed_createPaypalOrder":
				{
					JOptionPane.showMessageDialog(comp, "Fehler bei der Vorbereitung der Bestellung. Bitte probieren Sie die Anfrage erneut.", "Vorbereitung Bestellung", JOptionPane.INFORMATION_MESSAGE);
				}
				break;
			case "failed_paypalCaptureOrder":
				{
					JOptionPane.showMessageDialog(comp, "Fehler bei der Freigabe der Paypal-Zahlung. Bitte probieren Sie die Anfrage erneut.", "Paypal Zahlung", JOptionPane.INFORMATION_MESSAGE);
				}
				break;
			case "failed_getAppVersion":
				{
					JOptionPane.showMessageDialog(comp, "Fehler bei Prüfung auf Programmupdate.", "Programmupdate", JOptionPane.INFORMATION_MESSAGE);
				}
				break;
			case "failed_getLastAccountData":
				{
					JOptionPane.showMessageDialog(comp, "Fehler bei der Vorbereitung der Bestellung. Bitte probieren Sie die Anfrage erneut.", "Abruf Zahlungsinformationen", JOptionPane.INFORMATION_MESSAGE);
				}
				break;
			case "failed_prepareOrder":
				{
					JOptionPane.showMessageDialog(comp, "Fehler beim Speichern der Bestellung. Bitte probieren Sie die Anfrage erneut.", "Speicherung Bestellung", JOptionPane.INFORMATION_MESSAGE);
				}
				break;
			case "failed_finishOrder":
				{
					JOptionPane.showMessageDialog(comp, "Fehler beim Abschluss der Bestellung. Bitte probieren Sie die Anfrage erneut.", "Abschluss Bestellung", JOptionPane.INFORMATION_MESSAGE);
				}
				break;
			case "failed_getLastDeliveryAddresses":
				{
					JOptionPane.showMessageDialog(comp, "Fehler bei der Vorbereitung der Bestellung. Bitte probieren Sie die Anfrage erneut.", "Abruf Lieferadressen", JOptionPane.INFORMATION_MESSAGE);
				}
				break;
			case "failed_getNextOrderNo":
				{
					JOptionPane.showMessageDialog(comp, "Fehler bei der Vorbereitung der Bestellung. Bitte probieren Sie die Anfrage erneut.", "Vorbereitung Bestellung", JOptionPane.INFORMATION_MESSAGE);
				}
				break;
			case "failed_saveCustomer":
				{
					JOptionPane.showMessageDialog(comp, "Fehler beim Speichern. Bitte probieren Sie die Anfrage erneut.", "Speichern", JOptionPane.INFORMATION_MESSAGE);
				}
				break;
			case "server_error_verifysession":
				{
					JOptionPane.showMessageDialog(comp, "Fehler bei der Anfrage. Bitte probieren Sie die Anfrage erneut.", "Session-Auth", JOptionPane.INFORMATION_MESSAGE);
				}
				break;
			// Uses loginLastAuthResult set by login: account-locked selects the locked-account
			// text, any other value keeps the wrong-credentials text.
			case "auth_failed":
				{
					String title = "Login";
					String txt = "Falscher Benutzername oder Passwort. Bitte prüfen Sie Ihre Email-Adresse und Ihr Passwort.";
					switch(loginLastAuthResult)
					{
					case "account-locked":
						txt = "Das Benutzerkonto wurde gesperrt. Bitte erstellen Sie sich ein neues Passwort über 'Passwort vergessen'.";
						break;
					default:
						// nothing
						break;
					}
					
					JOptionPane.showMessageDialog(comp, txt, title, JOptionPane.INFORMATION_MESSAGE);
				}
				break;
			case "ok_sendNewPwd":
				{
					JOptionPane.showMessageDialog(comp, "Es wurde ein neues Passwort an Ihre Email-Adresse gesendet.", "Neues Passwort", JOptionPane.INFORMATION_MESSAGE);
				}
				break;
			case "failed_sendNewPwd":
				{
					JOptionPane.showMessageDialog(comp, "Es konnte kein neues Passwort versendet werden, bitte überprüfen Sie Ihre Email-Adresse.", "Neues Passwort", JOptionPane.INFORMATION_MESSAGE);
				}
				break;
			case "ok_register":
				{
					JOptionPane.showMessageDialog(comp, "Registrierung erfolgreich.", "Konto eröffnen", JOptionPane.INFORMATION_MESSAGE);
				}
				break;
			case "account_exists":
				{
					JOptionPane.showMessageDialog(comp,
							"Die Email-Adresse ist bereits registriert. Bitte gehen Sie zurück zum Login und lassen Sie sich ein neues Passwort über die Passwort-Vergessen-Funktion zusenden.",
							"Konto eröffnen", JOptionPane.INFORMATION_MESSAGE);
				}
				break;
			case "email_address_wrong":
				{
					JOptionPane.showMessageDialog(comp, "Die Email-Adresse ist ungültig. Bitte korrigieren Sie Ihre Email-Adresse.", "Konto eröffnen", JOptionPane.INFORMATION_MESSAGE);
				}
				break;
			case "data_incomplete":
				{
					JOptionPane.showMessageDialog(comp,
							"Ihre Angaben sind nicht vollständig oder fehlerhaft eingetragen. Bitte füllen Sie alle Pflichtfelder mit * Markierung aus.",
							"Konto eröffnen", JOptionPane.INFORMATION_MESSAGE);
				}
				break;
			case "server_error_register":
				{
					JOptionPane.showMessageDialog(comp, "Fehler bei der Registrierung. Bitte probieren Sie die Anfrage erneut.", "Konto eröffnen", JOptionPane.INFORMATION_MESSAGE);
				}
				break;
			// Reached whenever no JSON reply was parsed, since parseRequestResponse starts from
			// this code. Two dialogs appear one after the other: a plain HTML message and then a
			// ViewDialogLink with the same text.
			case "connection_error":
				{
					JOptionPane.showMessageDialog(comp,
							"<html>Es besteht ein Fehler bei der Verbindung zum Internet. Bitte stellen Sie eine Verbindung<br>" + 
							"zum Internet her und probieren Sie die Anfrage erneut.<br><br>" + 
							"Bestehen die Probleme weiterhin, bestellen Sie Ihre Fotos bitte einfach online über unsere<br>" +
							"Internetseite <a href=\"https://www.shop-host.example/\">www.shop-host.example</a>. Vielen Dank.</html>",
							"Verbindungsfehler", JOptionPane.ERROR_MESSAGE);

					String txt =
							"<html>Es besteht ein Fehler bei der Verbindung zum Internet. Bitte stellen Sie eine Verbindung<br>\n" + 
							"zum Internet her und probieren Sie die Anfrage erneut.<br>\n" + 
							"<br>\n" + 
							"Bestehen die Probleme weiterhin, bestellen Sie Ihre Fotos bitte einfach online über unsere<br>\n" +
							"Internetseite <a href=\"https://www.shop-host.example/\">www.shop-host.example</a>. Vielen Dank.</html>\n";
							JOptionPane.showMessageDialog(comp, new ViewDialogLink(txt), "Verbindungsfehler", JOptionPane.ERROR_MESSAGE);

				}
				break;
			// Any code not listed, including codes from actions added later, ends here with an
			// error dialog and a log entry.
			default:			
				{
					JOptionPane.showMessageDialog(comp, "Unknown return code: " + errorCode,
					    "Api", JOptionPane.ERROR_MESSAGE);
					log.error("Return code = " + status + " / " + errorCode);
				}
				break;
			}
		}
	}

	/**
	 * Returns false without a network call when no token is held; otherwise asks the server to
	 * verify the token and returns whether the status was OK.
	 */
	public boolean isActiveSession(boolean silentMode)
	{
		if (sessionToken.isEmpty())
		{
			return false;
		}

		ApiConnectArgs args = createRequest("offapp_sessionVerify");

		JsonObject jsonObj = requestApi(args, false);

		return parseRequestResponse(args, jsonObj, silentMode);
	}
	
	/**
	 * Starts from connection_error and NOSTATUS so a null reply counts as failure, then copies
	 * status, error_code and WebSessId in that order inside one try. A reply lacking status keeps
	 * both defaults; one lacking only WebSessId keeps its status and code. Example:
	 * {"status":"OK","error_code":"ok_login"} gives true with code ok_login and the old web
	 * session id. Only the exact text OK yields true.
	 */
	private boolean parseRequestResponse(ApiConnectArgs args, JsonObject jsonObj, boolean silentMode)
	{
		apiLastAction = args.get("action");

		apiLastErrorCode = "connection_error";
		apiLastStatus = "NOSTATUS";

		if (jsonObj != null)
		{
			try {
				apiLastStatus = jsonObj.get("status").getAsString();
				apiLastErrorCode = jsonObj.get("error_code").getAsString();
				setWebSessId(jsonObj.get("WebSessId").getAsString());
			} catch (Exception e) {
			}
		}

		boolean result = false;
		if ("OK".equals(apiLastStatus))
		{
			result = true;
		}

		if (!silentMode)
		{
			showResultMsg(apiLastAction, apiLastStatus, apiLastErrorCode);
		}
		
		return result;
	}

	/**
	 * Returns a customer filled from the customer object of an OK reply, or null otherwise.
	 */
	public ModelCustomer getCustomer(boolean silentMode)
	{
		ApiConnectArgs args = createRequest("offapp_getCustomer");

		JsonObject jsonObj = requestApi(args, false);

		boolean result = parseRequestResponse(args, jsonObj, silentMode);

		ModelCustomer customer = null;
		if (result)
		{
			customer = new ModelCustomer();
			customer.setFromJson(jsonObj.get("customer").getAsJsonObject());
		}

		return customer;
	}

	/**
	 * Builds one ModelAddress per element of delAddr; each element must be a JSON object for the
	 * cast to work. A non-OK status yields an empty vector, not null.
	 */
	public Vector<ModelAddress> getLastDeliveryAddresses(boolean silentMode)
	{
		ApiConnectArgs args = createRequest("offapp_getLastDeliveryAddresses");

		JsonObject jsonObj = requestApi(args, false);

		boolean result = parseRequestResponse(args, jsonObj, silentMode);

		Vector<ModelAddress> addresses = new Vector<>();
		ModelAddress addr;
		if (result)
		{
			JsonObject obj;
			JsonArray ar = jsonObj.getAsJsonArray("delAddr");
			for (Object o : ar)
			{
				obj = (JsonObject)o;
				addr = new ModelAddress();
				addr.setFromJson(obj);
				addresses.add(addr);
			}
		}

		return addresses;
	}

	/**
	 * Same pattern as getLastDeliveryAddresses, reading the debits array into ModelPaymentDebit
	 * objects.
	 */
	public Vector<ModelPaymentDebit> getLastAccountData(boolean silentMode)
	{
		ApiConnectArgs args = createRequest("offapp_getLastAccountData");

		JsonObject jsonObj = requestApi(args, false);

		boolean result = parseRequestResponse(args, jsonObj, silentMode);

		Vector<ModelPaymentDebit> debits = new Vector<>();
		ModelPaymentDebit debit;
		if (result)
		{
			JsonObject obj;
			JsonArray ar = jsonObj.getAsJsonArray("debits");
			for (Object o : ar)
			{
				obj = (JsonObject)o;
				debit = new ModelPaymentDebit();
				debit.setFromJson(obj);
				debits.add(debit);
			}
		}

		return debits;
	}

	/**
	 * Contacts the server only for a non-empty code; an empty code returns a fresh ModelVoucher
	 * with nothing set. The request also carries the whole cart from addReqArgsCart. Id, code,
	 * minimum amount and flags fall back to -1, empty, 0.0 or false when absent or null; the two
	 * reduction values use the overload without a default.
	 */
	public ModelVoucher checkVoucherValidity(JdbcConnect conn, ModelMain modelMain, String voucherCode, boolean silentMode)
	{
		boolean result = false;
		ModelVoucher voucher = new ModelVoucher();
		
		if (!"".equals(voucherCode))
		{
			ApiConnectArgs args = createRequest("offapp_checkVoucherValidity");
			args.put("voucher_code", voucherCode);

			addReqArgsCart(conn, args, modelMain.getOrderCollect(), modelMain.getCustomer(), voucherCode);

			JsonObject jsonObj = requestApi(args, false);

			result = parseRequestResponse(args, jsonObj, silentMode);

			if (result)
			{
				voucher.setVoucherId(JsonUtilities.getJsonElementIntNull(jsonObj.get("voucher_id"), -1));
				voucher.setVoucherCode(JsonUtilities.getJsonElementStringNull(jsonObj.get("voucher_code"), ""));
				voucher.setMinOrderAmount(JsonUtilities.getJsonElementDoubleNull(jsonObj.get("min_order_amount"), 0.0));
				voucher.setReductionPriceFix(JsonUtilities.getJsonElementDoubleNull(jsonObj.get("reduction_price_fix")));
				voucher.setReductionPricePct(JsonUtilities.getJsonElementDoubleNull(jsonObj.get("reduction_price_pct")));
				voucher.setScopeWithoutPostage(JsonUtilities.getJsonElementBooleanNull(jsonObj.get("scope_without_postage"), false));
				voucher.setScopeNewCustomersOnly(JsonUtilities.getJsonElementBooleanNull(jsonObj.get("scope_new_customers_only"), false));
				voucher.setValid(JsonUtilities.getJsonElementBooleanNull(jsonObj.get("is_valid"), false));
				
				// allowed_productgroups arrives as a string holding a JSON array, so it is parsed
				// a second time before conversion to integers; allowed_products is handled the
				// same way below.
				String txt = JsonUtilities.getJsonElementStringNull(jsonObj.get("allowed_productgroups"), "");
				JsonElement el = JsonUtilities.stringToJsonElement(txt);
				Vector<Integer> ar = JsonUtilities.getJsonArrayToVectorInt((JsonArray)el, null);
				voucher.addAllowedProductGroups(ar);

				txt = JsonUtilities.getJsonElementStringNull(jsonObj.get("allowed_products"), "");
				el = JsonUtilities.stringToJsonElement(txt);
				ar = JsonUtilities.getJsonArrayToVectorInt((JsonArray)el, null);
				voucher.addAllowedProducts(ar);
			}
		}
		
		return voucher;
	}

	/**
	 * Silent; returns the server's order_no, or -1 when the status is not OK.
	 */
	public int getNextOrderNo()
	{
		ApiConnectArgs args = createRequest("offapp_getNextOrderNo");

		JsonObject jsonObj = requestApi(args, false);

		boolean result = parseRequestResponse(args, jsonObj, true);

		int orderId = -1;
		if (result)
		{
			orderId = jsonObj.get("order_no").getAsInt();
		}

		return orderId;
	}

	/**
	 * Sends the cart and the final delivery address under deladdr_ and returns postage_amount, or
	 * -1 when the status is not OK. Silent, so a failure shows no dialog.
	 */
	public double getPostageAmount(JdbcConnect conn, ModelMain modelMain)
	{
		ApiConnectArgs args = createRequest("offapp_calcPostageAmount");

		ModelOrderCollection coll = modelMain.getOrderCollect();
		addReqArgsCart(conn, args, coll, modelMain.getCustomer(), coll.getVoucher().getVoucherCode());

		addReqArgsAddress(args, coll.getAddressDeliveryFinal(modelMain.getCustomer()), "deladdr_");

		JsonObject jsonObj = requestApi(args, false);

		boolean result = parseRequestResponse(args, jsonObj, true);

		double postageAmount = -1;
		if (result)
		{
			postageAmount = jsonObj.get("postage_amount").getAsDouble();
		}

		return postageAmount;
	}

	/**
	 * Silent; sends the cart with the collection's voucher code and returns only whether the
	 * status was OK.
	 */
	public boolean createPaypalOrder(JdbcConnect conn, ModelMain modelMain)
	{
    ModelOrderCollection coll = modelMain.getOrderCollect();

    ApiConnectArgs args = createRequest("offapp_createPaypalOrder");

		addReqArgsCart(conn, args, coll, modelMain.getCustomer(), coll.getVoucher().getVoucherCode());

		JsonObject jsonObj = requestApi(args, false);

		boolean result = parseRequestResponse(args, jsonObj, true);

		return result;
	}

	/**
	 * Returns order_no_paid as text; -999 marks a non-OK status.
	 */
	public String getPaypalPaymentAuthorization()
	{
  	ApiConnectArgs args = createRequest("offapp_getPaypalPaymentAuthorization");

		JsonObject jsonObj = requestApi(args, false);

		boolean result = parseRequestResponse(args, jsonObj, true);

		String orderNoPaid = "-999";
		if (result)
		{
			orderNoPaid = jsonObj.get("order_no_paid").getAsString();
		}

		return orderNoPaid;
	}

	public boolean paypalCaptureOrder(boolean silentMode)
	{
  	ApiConnectArgs args = createRequest("offapp_paypalCaptureOrder");

		JsonObject jsonObj = requestApi(args, false);

		boolean result = parseRequestResponse(args, jsonObj, silentMode);

		return result;
	}
	
	/**
	 * Reads both version fields first as text, used only in the error log, then as ints. If either
	 * is missing or not an integer the method returns false, and appVersionAvailable may already
	 * hold the new value while appVersionMin does not.
	 */
	public boolean determineAppVersion(boolean silentMode)
	{
  	ApiConnectArgs args = createRequest("offapp_getAppVersion");

		JsonObject jsonObj = requestApi(args, false);

		boolean result = false; 
		String versionCurrentTxt = "";
		String versionMinTxt = "";
		if (parseRequestResponse(args, jsonObj, silentMode))
		{
			try
			{
				versionCurrentTxt = jsonObj.get("appversion_current").getAsString();
				versionMinTxt = jsonObj.get("appversion_minimum").getAsString();
				appVersionAvailable = jsonObj.get("appversion_current").getAsInt();
				appVersionMin = jsonObj.get("appversion_minimum").getAsInt();
				result = true;
			}
			catch (Exception e)
			{
				log.error("Could not parse received version no '" + versionCurrentTxt + "' or '" + versionMinTxt + "' to int", e);
			}
		}

		return result;
	}

	public int getAppVersionAvailabe()
	{
		return appVersionAvailable;
	}
	
	public int getAppVersionMin()
	{
		return appVersionMin;
	}
	
	/**
	 * Every request carries the action, current session token, app version text, web session id
	 * and run mode; mxsid repeats the web session id only when it is non-empty. Callers add their
	 * own fields afterwards, so a later put with the same key replaces these.
	 */
	private ApiConnectArgs createRequest(String action)
	{
		ApiConnectArgs args = new ApiConnectArgs();
		args.put("action", action);
		args.put("auth_sesstoken", sessionToken);
		args.put("app_version", NpImageUploader.getAppVersionTxt());
		
		args.put("WebSessionId", getWebSessionId());
		args.put("runmode", NpImageUploader.getRunMode());
		

		if (!"".equals(getWebSessionId()))
		{
			args.put("mxsid", getWebSessionId());
		}
		return args;
	}

	public boolean saveCustomer(ModelCustomer cust, boolean silentMode)
	{
		ApiConnectArgs args = createRequest("offapp_saveCustomer");
		addReqArgsCustomer(args, cust);

		JsonObject jsonObj = requestApi(args, false);

		boolean result = parseRequestResponse(args, jsonObj, silentMode);

		return result;
	}

	public boolean saveLastDeliveryAddress(ModelAddress addr, boolean silentMode)
	{
		ApiConnectArgs args = createRequest("offapp_saveLastDeliveryAddress");
		addReqArgsAddress(args, addr, "deladdr_");

		JsonObject jsonObj = requestApi(args, false);

		boolean result = parseRequestResponse(args, jsonObj, silentMode);

		return result;
	}

	/**
	 * Regardless of the status, a positive new_customer_account_id in the reply is written into
	 * debit, so the next save sends it as lastCustomerAccountId; a missing field or null reply is
	 * ignored.
	 */
	public boolean saveLastAccountData(ModelPaymentDebit debit, boolean silentMode)
	{
		ApiConnectArgs args = createRequest("offapp_saveLastAccountData");
		addReqArgsDebitAccount(args, debit, "debit_");

		JsonObject jsonObj = requestApi(args, false);

		boolean result = parseRequestResponse(args, jsonObj, silentMode);
		
		try {
			int resultId = -1;
			resultId = jsonObj.get("new_customer_account_id").getAsInt();
			if (resultId > 0)
			{
				debit.setId(resultId);
			}
		} catch (Exception e) 
		{
		}

		return result;
	}

	/**
	 * Sends only the id under the same debit_ key that addReqArgsDebitAccount uses.
	 */
	public boolean deleteLastAccountData(int debitAcountId, boolean silentMode)
	{
		ApiConnectArgs args = createRequest("offapp_deleteLastAccountData");
		String prefix = "debit_";
		args.put(prefix + "lastCustomerAccountId", Integer.toString(debitAcountId));

		JsonObject jsonObj = requestApi(args, false);

		boolean result = parseRequestResponse(args, jsonObj, silentMode);

		return result;
	}

	/**
	 * Email under cust_, then the customer's address with the same prefix, giving keys such as
	 * cust_firstname and cust_postcode.
	 */
	private void addReqArgsCustomer(ApiConnectArgs args, ModelCustomer cust)
	{
		String prefix = "cust_";
		args.put(prefix + "email", cust.getEmail());

		addReqArgsAddress(args, cust.getAddressCust(), prefix);
	}

	/**
	 * Writes ten fields named prefix plus field, the last-delivery-address id as decimal text;
	 * with prefix deladdr_ the surname goes out as deladdr_surname.
	 */
	private void addReqArgsAddress(ApiConnectArgs args, ModelAddress addr, String prefix)
	{
		args.put(prefix + "lastDelAddressId", Integer.toString(addr.getAddrIdLastDelAddr()));
	 	args.put(prefix + "company", addr.getCompany());
	 	args.put(prefix + "firstname", addr.getFirstname());
	 	args.put(prefix + "surname", addr.getLastname());
	 	args.put(prefix + "street", addr.getStreet());
	 	args.put(prefix + "housenumber", addr.getHouseno());
	 	args.put(prefix + "addr_extension1", addr.getAddressExtension1());
	 	args.put(prefix + "postcode", addr.getPostcode());
	 	args.put(prefix + "city", addr.getCity());
	 	args.put(prefix + "country", addr.getCountry());
	}

	/**
	 * Five debit fields with the given prefix; the id is sent as decimal text, so an unsaved debit
	 * sends its current id value.
	 */
	private void addReqArgsDebitAccount(ApiConnectArgs args, ModelPaymentDebit debit, String prefix)
	{
		args.put(prefix + "lastCustomerAccountId", Integer.toString(debit.getId()));
		args.put(prefix + "iban", debit.getIban());
		args.put(prefix + "bic", debit.getBic());
		args.put(prefix + "bank_name", debit.getBankname());
		args.put(prefix + "account_holder", debit.getAccountHolder());
	}

	/**
	 * Serializes a ModelCart built from the order collection and customer to JSON and adds order
	 * id and number, voucher code, the three amounts, the delivery-address flag, the debit fields,
	 * payment type and system info. Amounts are rounded to 6 digits and sent with Double.toString,
	 * so a subtotal of 12.3 goes out as 12.3.
	 */
	private void addReqArgsCart(JdbcConnect conn, ApiConnectArgs args, ModelOrderCollection coll, ModelCustomer cust, String voucherCode)
	{
    ModelCart cart = new ModelCart(conn, coll, cust, true);
    
    Gson gson = new Gson();
    
    String jsonCart = gson.toJson(cart);
		args.put("cart", jsonCart);
		args.put("order_id", Integer.toString(coll.getOrderNo()));
		args.put("order_no", coll.getOrderNoTxt());
		args.put("voucher_code", voucherCode);
		
		args.put("amount_subtotal", Double.toString(TxtNumUtilities.roundDigits(cart.getSubtotalAmount(), 6)));
		args.put("amount_porto", Double.toString(TxtNumUtilities.roundDigits(cart.getPostageAmount(), 6)));
		args.put("amount_total", Double.toString(TxtNumUtilities.roundDigits(cart.getTotalAmount(), 6)));

		// Sent as 1 or 0.
		args.put("diff_delivery_address", coll.isDiffDeliveryAddress() ? "1" : "0");
		
		// Debit fields are sent for every payment type, taken from the collection's debit object.
		ModelPaymentDebit debit = coll.getPayment().getPaymentDebit();

		args.put("payment_accountholder", debit.getAccountHolder());
		args.put("payment_bank_name", debit.getBankname());
		args.put("payment_iban", debit.getIban());
		args.put("payment_bic", debit.getBic());
		args.put("payment_type", coll.getPayment().getPaymentType());
		
		args.put("sys_info", OSUtilities.getSystemInfo() + "; " + OSUtilities.logMemoryStats());
	}

	/**
	 * On OK stores the reply's order_id in the collection, or -1 when that value is JSON null; on
	 * failure the collection is left unchanged.
	 */
	public boolean prepareOrder(JdbcConnect conn, ModelMain modelMain, boolean silentMode)
	{
		ModelOrderCollection coll = modelMain.getOrderCollect();
		
		ApiConnectArgs args = createRequest("offapp_prepareOrder");
		
		addReqArgsCart(conn, args, coll, modelMain.getCustomer(), coll.getVoucher().getVoucherCode());

		addReqArgsAddress(args, coll.getAddressDeliveryFinal(modelMain.getCustomer()), "deladdr_");

		args.put("marketing_accept", (coll.hasAcceptMarketing() ? "yes" : "no"));

		JsonObject jsonObj = requestApi(args, false);

		boolean result = parseRequestResponse(args, jsonObj, silentMode);

		int orderIdWeb = -1;
		if (result)
		{
			if (!jsonObj.get("order_id").isJsonNull())
			{
				orderIdWeb = jsonObj.get("order_id").getAsInt();
			}
			coll.setOrderIdWeb(orderIdWeb);
		}

		return result;
	}

	/**
	 * Sends the cart, final delivery address, the MD5 of the md5hashes string as md5hash_total and
	 * the upload file name, with do_sendmail fixed to true. Silent, so the caller must report a
	 * false result itself.
	 */
	public boolean finishOrder(JdbcConnect conn, ModelMain modelMain, String uploadFilename, String md5hashes)
	{
		ModelOrderCollection coll = modelMain.getOrderCollect();
		
		ApiConnectArgs args = createRequest("offapp_finishOrder");
		
		addReqArgsCart(conn, args, coll, modelMain.getCustomer(), coll.getVoucher().getVoucherCode());

		addReqArgsAddress(args, coll.getAddressDeliveryFinal(modelMain.getCustomer()), "deladdr_");

		String md5hashTotal = CryptUtilities.getMd5Checksum(md5hashes);
		args.put("md5hash_total", md5hashTotal);
		args.put("upload_filename", uploadFilename);
		args.put("do_sendmail", "true");
		
		JsonObject jsonObj = requestApi(args, false);

		boolean result = parseRequestResponse(args, jsonObj, true);

		return result;
	}

	/**
	 * Drops only the session token; the web session id stays and is still sent.
	 */
	public void reset()
	{
		sessionToken = "";
	}

	public String getWebSessionId()
	{
		return webSessId;
	}

	public void setWebSessId(String webSessId)
	{
		this.webSessId = webSessId;
	}

	/**
	 * Skips null or empty text and returns false; otherwise posts to the log script via isLog true
	 * and reports whether the status was OK.
	 */
	public boolean saveLog(String s)
	{
		boolean result = false;
		if (s != null && !"".equals(s))
		{
			ApiConnectArgs args = createRequest("offapp_saveLog");
			args.put("log", s);
	
			JsonObject jsonObj = requestApi(args, true);
			
			result = parseRequestResponse(args, jsonObj, true);
		}
		
		return result;
	}

	public boolean moveLogfile(String logfilename)
	{
		boolean result = false;
		ApiConnectArgs args = createRequest("offapp_moveLogfile");
		args.put("logfilename", logfilename);

		JsonObject jsonObj = requestApi(args, false);
		result = parseRequestResponse(args, jsonObj, true);
		
		return result;
	}

	/**
	 * Sends nothing and returns false when the local file does not exist. Otherwise it uses the
	 * attachment path of requestApi, which raises the timeouts, and passes filenameRemote both as
	 * filename_to and as the attachment's remote name.
	 */
	public boolean uploadFilePart(File fileLocal, String filenameRemote, String orderNo, int fileCounter, String md5File)
	{
		ApiConnectArgs args = createRequest("offapp_uploadFilepart");
		
		args.put("filename_from", fileLocal.getName());
		args.put("filename_to", filenameRemote);
		args.put("bill_number", orderNo);
		args.put("fileNo", Integer.toString(fileCounter));
		args.put("fileMd5", md5File);

		boolean result = false;
		if (fileLocal.exists())
		{
			ProgressEntityWrapper.ProgressListener plistener = null; 
			JsonObject jsonObj = requestApi(args, false, plistener, fileLocal, filenameRemote);
			result = parseRequestResponse(args, jsonObj, true);
		}

		return result;
	}

	/**
	 * Same pattern as uploadFilePart, using the local file name as the remote name.
	 */
	public boolean uploadLogFile(File fileLocal)
	{
		ApiConnectArgs args = createRequest("offapp_uploadLogFile");
		args.put("filename_from", fileLocal.getName());

		boolean result = false;
		if (fileLocal.exists())
		{
			ProgressEntityWrapper.ProgressListener plistener = null; 
			String filenameRemote = fileLocal.getName();
			JsonObject jsonObj = requestApi(args, false, plistener, fileLocal, filenameRemote);
			result = parseRequestResponse(args, jsonObj, true);
		}

		return result;
	}
}
