/*
 * Stand-in for the photo lab's shop server (the backend of ApiConnect), which
 * cannot be reached here. The offapp_* actions of offapp_backend.php and
 * offapp_backend_log.php: each answers a JSON object with status ("OK" or
 * "ERROR"), error_code (a code ApiConnect.showResultMsg knows, or ok/failed),
 * WebSessId and the action's own fields. PayPal is not connected: payments
 * stay unpaid unless a test calls setOrderPaid.
 */
package stubs.shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import stubs.shopserver.ShopState.Address;
import stubs.shopserver.ShopState.Customer;
import stubs.shopserver.ShopState.Debit;
import stubs.shopserver.ShopState.Order;

public class ShopBackend
{

	/** The version of the program in this tree (NpImageUploader.getAppVersionNo, 1.3.2.4). */
	public static final int				APP_VERSION_DEFAULT	= 1030204;
	public static final int				MAX_WRONG_PASSWORDS	= 5;
	private static final int			MAX_LAST_ADDRESSES	= 10;
	private static final Pattern	EMAIL								= Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$");

	private final Catalog					catalog;
	private final File						dataDir;
	private final File						stateFile;
	private final ShopState				state;
	private final Map<String, Integer>	sessions		= new HashMap<>();	// session token -> customer id
	private final Set<String>			webSessions	= new HashSet<>();
	private final List<String[]>	mails				= new ArrayList<>();	// to, subject, text
	private Integer								appVersionCurrent, appVersionMinimum;
	private boolean								logRequests	= true;

	private String								webSessId;

	public ShopBackend(Catalog catalog, File dataDir) throws IOException
	{
		this.catalog = catalog;
		this.dataDir = dataDir;
		dataDir.mkdirs();
		stateFile = new File(dataDir, "state.json");
		state = ShopState.load(stateFile);
	}

	public synchronized JsonObject handle(FormData f, boolean logEndpoint) throws IOException
	{
		webSessId = webSession(f);
		String action = f.get("action");
		JsonObject answer;
		boolean isLogAction = "offapp_saveLog".equals(action);
		if (isLogAction != logEndpoint)
		{
			answer = fail("failed", action + " is not served on this endpoint");
		}
		else
		{
			answer = dispatch(action, f);
		}
		state.save(stateFile);
		if (logRequests)
		{
			System.out.println("shopserver: " + action + " -> " + answer.get("status").getAsString() + " / "
					+ answer.get("error_code").getAsString() + (answer.has("message") ? " (" + answer.get("message").getAsString() + ")" : ""));
		}
		return answer;
	}

	private JsonObject dispatch(String action, FormData f) throws IOException
	{
		switch(action)
		{
		case "offapp_getAppVersion":
			return getAppVersion();
		case "offapp_registerCustomer":
			return registerCustomer(f);
		case "offapp_loginAuth":
			return loginAuth(f);
		case "offapp_sendNewPwd":
			return sendNewPwd(f);
		case "offapp_sessionVerify":
			return customer(f) != null ? ok("ok_session_verified") : fail("session_not_verified", "no such session");
		case "offapp_getCustomer":
			return getCustomer(f);
		case "offapp_saveCustomer":
			return saveCustomer(f);
		case "offapp_getLastDeliveryAddresses":
			return getLastDeliveryAddresses(f);
		case "offapp_saveLastDeliveryAddress":
			return saveLastDeliveryAddress(f);
		case "offapp_getLastAccountData":
			return getLastAccountData(f);
		case "offapp_saveLastAccountData":
			return saveLastAccountData(f);
		case "offapp_deleteLastAccountData":
			return deleteLastAccountData(f);
		case "offapp_checkVoucherValidity":
			return checkVoucherValidity(f);
		case "offapp_calcPostageAmount":
			return calcPostageAmount(f);
		case "offapp_getNextOrderNo":
			return getNextOrderNo(f);
		case "offapp_prepareOrder":
			return prepareOrder(f);
		case "offapp_uploadFilepart":
			return uploadFilepart(f);
		case "offapp_finishOrder":
			return finishOrder(f);
		case "offapp_createPaypalOrder":
			return createPaypalOrder(f);
		case "offapp_getPaypalPaymentAuthorization":
			return getPaypalPaymentAuthorization(f);
		case "offapp_paypalCaptureOrder":
			return paypalCaptureOrder(f);
		case "offapp_saveLog":
			return saveLog(f);
		case "offapp_uploadLogFile":
			return uploadLogFile(f);
		case "offapp_moveLogfile":
			return moveLogfile(f);
		default:
			return fail("failed", "unknown action '" + action + "'");
		}
	}

	// ---- answers and sessions

	private JsonObject ok(String code)
	{
		JsonObject answer = new JsonObject();
		answer.addProperty("status", "OK");
		answer.addProperty("error_code", code);
		answer.addProperty("WebSessId", webSessId);
		return answer;
	}

	private JsonObject fail(String code, String message)
	{
		JsonObject answer = ok(code);
		answer.addProperty("status", "ERROR");
		answer.addProperty("message", message);
		return answer;
	}

	/** The web session the client sends back (WebSessionId / mxsid), or a new one. */
	private String webSession(FormData f)
	{
		String id = f.get("WebSessionId").isEmpty() ? f.get("mxsid") : f.get("WebSessionId");
		if (!webSessions.contains(id))
		{
			id = ShopState.randomHex(16);
			webSessions.add(id);
		}
		return id;
	}

	/** The customer logged in with the request's auth_sesstoken, or null. */
	private Customer customer(FormData f)
	{
		Integer id = sessions.get(f.get("auth_sesstoken"));
		return id == null ? null : state.customerById(id);
	}

	// ---- app version and accounts

	private JsonObject getAppVersion() throws IOException
	{
		JsonObject settings = catalog.settings();
		JsonObject answer = ok("ok_getAppVersion");
		answer.addProperty("appversion_current", appVersionCurrent != null ? appVersionCurrent
				: settings.has("appversion_current") ? settings.get("appversion_current").getAsInt() : APP_VERSION_DEFAULT);
		answer.addProperty("appversion_minimum", appVersionMinimum != null ? appVersionMinimum
				: settings.has("appversion_minimum") ? settings.get("appversion_minimum").getAsInt() : APP_VERSION_DEFAULT);
		return answer;
	}

	private JsonObject registerCustomer(FormData f)
	{
		String email = f.get("cust_email").isEmpty() ? f.get("authuser") : f.get("cust_email");
		Address address = address(f, "cust_");
		if (!EMAIL.matcher(email).matches())
		{
			return fail("email_address_wrong", "not an e-mail address: " + email);
		}
		if (!isComplete(address) || f.raw("authpassword").length() < 8
				|| !(f.get("authuser").isEmpty() || f.get("authuser").equalsIgnoreCase(email)))
		{
			return fail("data_incomplete", "address, password (8+) or login missing");
		}
		if (state.customerByEmail(email) != null)
		{
			return fail("account_exists", email);
		}
		Customer c = new Customer();
		c.id = state.nextCustomerId++;
		c.email = email;
		c.address = address;
		ShopState.setPassword(c, f.raw("authpassword"));
		state.customers.add(c);
		JsonObject answer = ok("ok_register");
		answer.addProperty("customer_id", c.id);
		return answer;
	}

	private JsonObject loginAuth(FormData f)
	{
		Customer c = state.customerByEmail(f.get("authuser"));
		String result = "ok";
		if (c == null)
		{
			result = "auth-failed";
		}
		else if (!c.locked && !ShopState.checkPassword(c, f.raw("authpassword")))
		{
			c.failedLogins++;
			c.locked = c.failedLogins >= MAX_WRONG_PASSWORDS;
			result = "auth-failed";
		}
		if (c != null && c.locked)
		{
			result = "account-locked";
		}
		if (!"ok".equals(result))
		{
			JsonObject answer = fail("auth_failed", result);
			answer.addProperty("auth_result", result);
			return answer;
		}
		c.failedLogins = 0;
		String token = ShopState.randomHex(20);
		sessions.put(token, c.id);
		JsonObject answer = ok("ok_login");
		answer.addProperty("auth_result", result);
		answer.addProperty("session_token", token);
		return answer;
	}

	private JsonObject sendNewPwd(FormData f) throws IOException
	{
		Customer c = state.customerByEmail(f.get("email"));
		if (c == null)
		{
			return fail("failed_sendNewPwd", "no account for " + f.get("email"));
		}
		String pwd = ShopState.randomPassword();
		ShopState.setPassword(c, pwd);
		c.locked = false;
		c.failedLogins = 0;
		mail(c.email, "Ihr neues Passwort", "Ihr neues Passwort lautet: " + pwd);
		return ok("ok_sendNewPwd");
	}

	private JsonObject getCustomer(FormData f)
	{
		Customer c = customer(f);
		if (c == null)
		{
			return fail("failed_getCustomer", "not logged in");
		}
		JsonObject json = addressJson(c.address);
		json.addProperty("nCustomerId", c.id);
		json.addProperty("sEmail", c.email);
		JsonObject answer = ok("ok_getCustomer");
		answer.add("customer", json);
		return answer;
	}

	private JsonObject saveCustomer(FormData f)
	{
		Customer c = customer(f);
		Address address = address(f, "cust_");
		String email = f.get("cust_email");
		Customer owner = state.customerByEmail(email);
		if (c == null || !isComplete(address) || !EMAIL.matcher(email).matches() || (owner != null && owner != c))
		{
			return fail("failed_saveCustomer", "not logged in, address incomplete or e-mail wrong or taken");
		}
		c.email = email;
		c.address = address;
		return ok("ok_saveCustomer");
	}

	// ---- last delivery addresses and bank accounts

	private JsonObject getLastDeliveryAddresses(FormData f)
	{
		Customer c = customer(f);
		if (c == null)
		{
			return fail("failed_getLastDeliveryAddresses", "not logged in");
		}
		JsonArray list = new JsonArray();
		for (Address a : c.deliveryAddresses)
		{
			list.add(addressJson(a));
		}
		JsonObject answer = ok("ok_getLastDeliveryAddresses");
		answer.add("delAddr", list);
		return answer;
	}

	private JsonObject saveLastDeliveryAddress(FormData f)
	{
		Customer c = customer(f);
		Address address = address(f, "deladdr_");
		if (c == null || !isComplete(address))
		{
			return fail("failed", "not logged in or address incomplete");
		}
		int id = f.getInt("deladdr_lastDelAddressId", -1);
		for (Address old : new ArrayList<>(c.deliveryAddresses))
		{
			if ((id > 0 && old.id == id) || addressKey(old).equals(addressKey(address)))
			{
				address.id = old.id;
				c.deliveryAddresses.remove(old);
			}
		}
		if (address.id < 0)
		{
			address.id = state.nextAddressId++;
		}
		c.deliveryAddresses.add(0, address);
		while (c.deliveryAddresses.size() > MAX_LAST_ADDRESSES)
		{
			c.deliveryAddresses.remove(MAX_LAST_ADDRESSES);
		}
		JsonObject answer = ok("ok");
		answer.addProperty("deladdr_id", address.id);
		return answer;
	}

	private JsonObject getLastAccountData(FormData f)
	{
		Customer c = customer(f);
		if (c == null)
		{
			return fail("failed_getLastAccountData", "not logged in");
		}
		JsonArray list = new JsonArray();
		for (Debit d : c.debits)
		{
			JsonObject json = new JsonObject();
			json.addProperty("customer_account_id", d.id);
			json.addProperty("iban", d.iban);
			json.addProperty("bic", d.bic);
			json.addProperty("bank_name", d.bankName);
			json.addProperty("account_owner_name", d.accountHolder);
			list.add(json);
		}
		JsonObject answer = ok("ok_getLastAccountData");
		answer.add("debits", list);
		return answer;
	}

	private JsonObject saveLastAccountData(FormData f)
	{
		Customer c = customer(f);
		String iban = f.get("debit_iban").replaceAll("\\s", "").toUpperCase();
		if (c == null || f.get("debit_account_holder").isEmpty() || !isIbanValid(iban))
		{
			return fail("failed_saveLastAccountData", "not logged in, no account holder or IBAN invalid");
		}
		Debit debit = null;
		for (Debit d : c.debits)
		{
			if (d.iban.equals(iban))
			{
				debit = d;
			}
		}
		if (debit == null)
		{
			debit = new Debit();
			debit.id = state.nextDebitId++;
			debit.iban = iban;
			c.debits.add(debit);
		}
		debit.bic = f.get("debit_bic").replaceAll("\\s", "").toUpperCase();
		debit.bankName = f.get("debit_bank_name");
		debit.accountHolder = f.get("debit_account_holder");
		JsonObject answer = ok("ok_saveLastAccountData");
		answer.addProperty("new_customer_account_id", debit.id);
		return answer;
	}

	private JsonObject deleteLastAccountData(FormData f)
	{
		Customer c = customer(f);
		int id = f.getInt("debit_lastCustomerAccountId", -1);
		if (c == null || !c.debits.removeIf(d -> d.id == id))
		{
			return fail("failed", "not logged in or no bank account " + id);
		}
		return ok("ok");
	}

	/** ISO 13616 check: country, check digits, then mod 97 of the rearranged number is 1. */
	static boolean isIbanValid(String iban)
	{
		if (!iban.matches("[A-Z]{2}[0-9]{2}[A-Z0-9]{11,30}"))
		{
			return false;
		}
		StringBuilder digits = new StringBuilder();
		for (char ch : (iban.substring(4) + iban.substring(0, 4)).toCharArray())
		{
			digits.append(Character.getNumericValue(ch));
		}
		return new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
	}

	// ---- cart: voucher and postage

	private JsonObject checkVoucherValidity(FormData f) throws IOException
	{
		String code = f.get("voucher_code");
		JsonObject voucher = code.isEmpty() ? null : catalog.voucher(code);
		JsonObject answer = ok("ok_checkVoucherValidity");
		if (voucher == null)
		{
			voucher = new JsonObject();
			voucher.addProperty("voucher_id", -1);
			voucher.addProperty("voucher_code", code);
		}
		boolean valid = voucher.has("min_order_amount") && Catalog.isVoucherInTime(voucher)
				&& f.getDouble("amount_subtotal", 0) >= voucher.get("min_order_amount").getAsDouble();
		if (valid && voucher.has("scope_new_customers_only") && voucher.get("scope_new_customers_only").getAsBoolean())
		{
			Customer c = customer(f);		// before the login every customer counts as new
			valid = c == null || state.countFinishedOrders(c.id) == 0;
		}
		for (String name : new String[] {"voucher_id", "voucher_code", "min_order_amount", "reduction_price_fix", "reduction_price_pct"})
		{
			answer.add(name, voucher.has(name) ? voucher.get(name) : JsonNull.INSTANCE);
		}
		answer.addProperty("scope_without_postage", voucher.has("scope_without_postage") && voucher.get("scope_without_postage").getAsBoolean());
		answer.addProperty("scope_new_customers_only", voucher.has("scope_new_customers_only") && voucher.get("scope_new_customers_only").getAsBoolean());
		answer.addProperty("allowed_productgroups", Catalog.arrayText(voucher, "allowed_productgroups"));
		answer.addProperty("allowed_products", Catalog.arrayText(voucher, "allowed_products"));
		answer.addProperty("is_valid", valid);
		return answer;
	}

	private JsonObject calcPostageAmount(FormData f) throws IOException
	{
		JsonObject cart = cart(f);
		if (cart == null)
		{
			return fail("failed", "no cart");
		}
		String country = f.get("deladdr_country");
		boolean domestic = country.isEmpty() || country.equalsIgnoreCase("Deutschland") || country.equalsIgnoreCase("DE")
				|| country.equalsIgnoreCase("Germany");
		JsonObject answer = ok("ok");
		try
		{
			answer.addProperty("postage_amount", catalog.postage(cart, domestic));
		}
		catch(RuntimeException e)
		{
			return fail("failed", "cart rows unreadable: " + e);
		}
		return answer;
	}

	/** The cart field (the Gson form of ModelCart), or null when it is missing or no JSON object. */
	private static JsonObject cart(FormData f)
	{
		try
		{
			return JsonParser.parseString(f.get("cart")).getAsJsonObject();
		}
		catch(RuntimeException e)
		{
			return null;
		}
	}

	// ---- orders

	private JsonObject getNextOrderNo(FormData f)
	{
		Customer c = customer(f);
		if (c == null)
		{
			return fail("failed_getNextOrderNo", "not logged in");
		}
		Order o = new Order();
		o.orderNo = state.nextOrderNo++;
		o.customerId = c.id;
		state.orders.put(o.orderNo, o);
		JsonObject answer = ok("ok_getNextOrderNo");
		answer.addProperty("order_no", o.orderNo);
		return answer;
	}

	/** The logged-in customer's order named by a field: the number, maybe with the client's N/A prefix. */
	private Order order(FormData f, String field)
	{
		Customer c = customer(f);
		Order o = state.orders.get(orderNumber(f.get(field)));
		return c != null && o != null && o.customerId == c.id ? o : null;
	}

	private static int orderNumber(String txt)
	{
		try
		{
			return Integer.parseInt(txt.replaceFirst("^[A-Za-z]+", ""));
		}
		catch(NumberFormatException e)
		{
			return -1;
		}
	}

	private File orderFolder(Order o)
	{
		return new File(dataDir, "orders" + File.separator + o.orderNo);
	}

	private JsonObject prepareOrder(FormData f) throws IOException
	{
		Order o = order(f, "order_id");
		JsonObject cart = cart(f);
		if (o == null || "finished".equals(o.status) || orderNumber(f.get("order_no")) != o.orderNo)
		{
			return fail("failed_prepareOrder", "no such open order of this customer: " + f.get("order_id") + " / " + f.get("order_no"));
		}
		if (cart == null || !cart.has("rowsProducts") || cart.getAsJsonObject("rowsProducts").size() == 0)
		{
			return fail("failed_prepareOrder", "empty cart");
		}
		o.orderNoTxt = f.get("order_no");
		o.paymentType = f.get("payment_type");
		o.status = "prepared";
		if (o.webId < 0)
		{
			o.webId = state.nextWebOrderId++;
		}
		writeJson(new File(orderFolder(o), "order.json"), f, cart);
		JsonObject answer = ok("ok_prepareOrder");
		answer.addProperty("order_id", o.webId);
		return answer;
	}

	private JsonObject uploadFilepart(FormData f) throws IOException
	{
		Order o = order(f, "bill_number");
		int fileNo = f.getInt("fileNo", -1);
		if (o == null || !"prepared".equals(o.status) || fileNo < 1 || !f.hasFile())
		{
			return fail("failed", "no prepared order " + f.get("bill_number") + ", no fileNo or no file");
		}
		String md5 = ShopState.md5Hex(f.getFileBytes());
		if (!md5.equals(f.get("fileMd5")))
		{
			return fail("failed", "MD5 of part " + fileNo + " is " + md5 + ", fileMd5 says " + f.get("fileMd5"));
		}
		File parts = new File(orderFolder(o), "parts");
		parts.mkdirs();
		Files.write(new File(parts, String.format("%05d.part", fileNo)).toPath(), f.getFileBytes());
		o.partMd5.put(fileNo, md5);
		o.uploadFilename = f.get("filename_to");
		return ok("ok");
	}

	private JsonObject finishOrder(FormData f) throws IOException
	{
		Order o = order(f, "order_no");
		if (o == null || !"prepared".equals(o.status) || o.partMd5.isEmpty() || o.partMd5.lastKey() != o.partMd5.size())
		{
			return fail("failed_finishOrder", "no prepared order " + f.get("order_no") + " with parts 1..n");
		}
		String total = ShopState.md5Hex(String.join("", o.partMd5.values()).getBytes(StandardCharsets.UTF_8));
		if (!total.equals(f.get("md5hash_total")))
		{
			return fail("failed_finishOrder", "MD5 of the part MD5s is " + total + ", md5hash_total says " + f.get("md5hash_total"));
		}
		String name = safeName(f.get("upload_filename").isEmpty() ? o.uploadFilename : f.get("upload_filename"));
		File parts = new File(orderFolder(o), "parts");
		try (OutputStream out = new FileOutputStream(new File(orderFolder(o), name)))
		{
			for (int fileNo : o.partMd5.keySet())
			{
				Files.copy(new File(parts, String.format("%05d.part", fileNo)).toPath(), out);
			}
		}
		o.status = "finished";
		writeJson(new File(orderFolder(o), "finish.json"), f, cart(f));
		if ("true".equals(f.get("do_sendmail")))
		{
			mail(state.customerById(o.customerId).email, "Ihre Bestellung " + o.orderNoTxt,
					"Vielen Dank! Ihre Bestellung " + o.orderNoTxt + " ist eingegangen. Gesamtbetrag: " + f.get("amount_total") + " EUR");
		}
		return ok("ok_finishOrder");
	}

	/** The request's fields (no session token) and the parsed cart as a JSON file. */
	private static void writeJson(File file, FormData f, JsonObject cart) throws IOException
	{
		JsonObject json = new JsonObject();
		for (Map.Entry<String, String> e : f.getFields().entrySet())
		{
			if (!"auth_sesstoken".equals(e.getKey()) && !"cart".equals(e.getKey()))
			{
				json.addProperty(e.getKey(), e.getValue());
			}
		}
		json.add("cart", cart == null ? JsonNull.INSTANCE : cart);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), json.toString(), StandardCharsets.UTF_8);
	}

	// ---- PayPal (not connected: unpaid unless a test says otherwise)

	private JsonObject createPaypalOrder(FormData f)
	{
		Order o = order(f, "order_id");
		if (o == null || !"prepared".equals(o.status))
		{
			return fail("failed_createPaypalOrder", "no prepared order " + f.get("order_id"));
		}
		o.paypal = true;
		return ok("ok");
	}

	private JsonObject getPaypalPaymentAuthorization(FormData f)
	{
		Order o = latestPaypalOrder(customer(f));
		JsonObject answer = ok("ok_getPaypalPaymentAuthorization");
		answer.addProperty("order_no_paid", o != null && o.paid ? o.orderNoTxt : "-5");
		return answer;
	}

	private JsonObject paypalCaptureOrder(FormData f)
	{
		Order o = latestPaypalOrder(customer(f));
		if (o == null || !o.paid || o.captured)
		{
			return fail("failed_paypalCaptureOrder", "no paid PayPal order to capture");
		}
		o.captured = true;
		return ok("ok_paypalCaptureOrder");
	}

	private Order latestPaypalOrder(Customer c)
	{
		Order latest = null;
		for (Order o : state.orders.values())
		{
			if (c != null && o.customerId == c.id && o.paypal)
			{
				latest = o;
			}
		}
		return latest;
	}

	/** For tests only: marks an order's PayPal payment as authorized. */
	public synchronized boolean setOrderPaid(String orderNo) throws IOException
	{
		Order o = state.orders.get(orderNumber(orderNo));
		if (o == null)
		{
			return false;
		}
		o.paid = true;
		state.save(stateFile);
		return true;
	}

	// ---- logs

	private JsonObject saveLog(FormData f) throws IOException
	{
		if (f.raw("log").isBlank())
		{
			return fail("failed", "empty log");
		}
		File file = new File(dataDir, "logs" + File.separator + "client-logs.txt");
		file.getParentFile().mkdirs();
		String text = "==== " + LocalDateTime.now() + " app_version=" + f.get("app_version") + " runmode=" + f.get("runmode") + "\n"
				+ f.raw("log") + "\n";
		Files.writeString(file.toPath(), text, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return ok("ok");
	}

	private JsonObject uploadLogFile(FormData f) throws IOException
	{
		if (!f.hasFile())
		{
			return fail("failed", "no file");
		}
		File folder = new File(dataDir, "logs" + File.separator + "uploaded");
		folder.mkdirs();
		String name = safeName(f.get("filename_from").isEmpty() ? f.getFileName() : f.get("filename_from"));
		Files.write(new File(folder, name).toPath(), f.getFileBytes());
		return ok("ok");
	}

	private JsonObject moveLogfile(FormData f) throws IOException
	{
		File from = new File(dataDir, "logs" + File.separator + "uploaded" + File.separator + safeName(f.get("logfilename")));
		if (f.get("logfilename").isEmpty() || !from.isFile())
		{
			return fail("failed", "no uploaded log file " + f.get("logfilename"));
		}
		File archive = new File(dataDir, "logs" + File.separator + "archive");
		archive.mkdirs();
		Files.move(from.toPath(), new File(archive, from.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		return ok("ok_moveLogfile");
	}

	// ---- helpers

	private static Address address(FormData f, String prefix)
	{
		Address a = new Address();
		a.company = f.get(prefix + "company");
		a.firstname = f.get(prefix + "firstname");
		a.surname = f.get(prefix + "surname");
		a.street = f.get(prefix + "street");
		a.housenumber = f.get(prefix + "housenumber");
		a.addrExtension1 = f.get(prefix + "addr_extension1");
		a.postcode = f.get(prefix + "postcode");
		a.city = f.get(prefix + "city");
		a.country = f.get(prefix + "country");
		return a;
	}

	private static boolean isComplete(Address a)
	{
		for (String s : new String[] {a.firstname, a.surname, a.street, a.housenumber, a.postcode, a.city, a.country})
		{
			if (s.isEmpty())
			{
				return false;
			}
		}
		return true;
	}

	private static String addressKey(Address a)
	{
		return String.join("|", a.company, a.firstname, a.surname, a.street, a.housenumber, a.addrExtension1, a.postcode, a.city,
				a.country).toLowerCase();
	}

	/** An address in the keys ModelAddress.setFromJson reads. */
	private static JsonObject addressJson(Address a)
	{
		JsonObject json = new JsonObject();
		json.addProperty("nLastDelAddressId", a.id);
		json.addProperty("sCompany", a.company);
		json.addProperty("sFirstname", a.firstname);
		json.addProperty("sSurname", a.surname);
		json.addProperty("sStreet", a.street);
		json.addProperty("sHouseNo", a.housenumber);
		json.addProperty("sAddressExtension1", a.addrExtension1);
		json.addProperty("sPostcode", a.postcode);
		json.addProperty("sCity", a.city);
		json.addProperty("sCountry", a.country);
		return json;
	}

	/** A file name without folders or odd characters. */
	static String safeName(String name)
	{
		String safe = name.replaceAll("[^A-Za-z0-9._-]", "_").replaceAll("^\\.+", "");
		return safe.isEmpty() ? "file" : safe;
	}

	private void mail(String to, String subject, String text) throws IOException
	{
		mails.add(new String[] {to, subject, text});
		String entry = "To: " + to + "\nSubject: " + subject + "\nDate: " + LocalDateTime.now() + "\n\n" + text + "\n----\n";
		Files.writeString(new File(dataDir, "outbox.txt").toPath(), entry, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
	}

	// ---- for tests and the command line

	/** Overrides the versions of settings.json (null: back to the settings). */
	public synchronized void setAppVersions(Integer current, Integer minimum)
	{
		appVersionCurrent = current;
		appVersionMinimum = minimum;
	}

	public synchronized void setLogRequests(boolean logRequests)
	{
		this.logRequests = logRequests;
	}

	/** The text of the last mail sent to this address (e.g. the new password), or null. */
	public synchronized String lastMailTo(String email)
	{
		for (int i = mails.size() - 1; i >= 0; i--)
		{
			if (mails.get(i)[0].equalsIgnoreCase(email))
			{
				return mails.get(i)[2];
			}
		}
		return null;
	}

	/** "issued", "prepared" or "finished", or null for an unknown order number (N/A prefix allowed). */
	public synchronized String orderStatus(String orderNo)
	{
		Order o = state.orders.get(orderNumber(orderNo));
		return o == null ? null : o.status;
	}

	/** The folder of an order's files (order.json, parts/, the joined upload, finish.json). */
	public File orderFolder(String orderNo)
	{
		return new File(dataDir, "orders" + File.separator + orderNumber(orderNo));
	}

}
