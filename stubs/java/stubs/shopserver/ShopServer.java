/*
 * Stand-in for the photo lab's shop server (the backend of ApiConnect), which
 * cannot be reached here. A small HTTP server (JDK HttpServer) on localhost:
 *   POST /bestellen/webservice-offapp/offapp_backend.php      the offapp_* actions
 *   POST /bestellen/webservice-offapp/offapp_backend_log.php  offapp_saveLog
 *   GET  /offapp/md5check.sum and /offapp/ref_*.json          the price lists
 * all behind HTTP Basic auth, plus the two pages the program opens in the
 * browser (PayPal, software update), which only explain themselves.
 *
 * Run: java -cp <classes>:<gson.jar> stubs.shopserver.ShopServer [port [dataDir [catalogDir [user key]]]]
 * Defaults: 8089, stubs/data, stubs/catalog, offapp / localkey (as in app.properties).
 */
package stubs.shopserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShopServer
{

	public static final int			DEFAULT_PORT	= 8089;
	public static final String	DEFAULT_USER	= "offapp";
	public static final String	DEFAULT_KEY		= "localkey";

	private static final String	BACKEND				= "/bestellen/webservice-offapp/offapp_backend.php";
	private static final String	BACKEND_LOG		= "/bestellen/webservice-offapp/offapp_backend_log.php";
	private static final String	REFDATA				= "/offapp/";

	private final int						port;
	private final String				accessUser;
	private final String				accessKey;
	private final Catalog				catalog;
	private final ShopBackend		backend;
	private HttpServer					server;
	private ExecutorService			executor;

	/** A server with the catalog of stubs/catalog (or the system property shopserver.catalog). */
	public ShopServer(File dataDir, int port, String accessUser, String accessKey) throws IOException
	{
		this(new File(System.getProperty("shopserver.catalog", "stubs/catalog")), dataDir, port, accessUser, accessKey);
	}

	/**
	 * @param catalogDir the shipped catalog (ref_*.json, vouchers.json, settings.json); only read
	 * @param dataDir    the working folder (state.json, outbox.txt, orders/, logs/); created if needed
	 * @param port       0 for any free port (see getPort)
	 */
	public ShopServer(File catalogDir, File dataDir, int port, String accessUser, String accessKey) throws IOException
	{
		if (!new File(catalogDir, Catalog.REF_FILES.get(0)).isFile())
		{
			throw new IOException("No catalog in " + catalogDir.getAbsolutePath());
		}
		this.port = port;
		this.accessUser = accessUser;
		this.accessKey = accessKey;
		catalog = new Catalog(catalogDir);
		backend = new ShopBackend(catalog, dataDir);
	}

	public void start() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		BasicAuthenticator auth = new BasicAuthenticator("offapp")
		{
			@Override
			public boolean checkCredentials(String user, String key)
			{
				return accessUser.equals(user) && accessKey.equals(key);
			}
		};
		HttpContext context = server.createContext(BACKEND, exchange -> handleBackend(exchange, false));
		context.setAuthenticator(auth);
		context = server.createContext(BACKEND_LOG, exchange -> handleBackend(exchange, true));
		context.setAuthenticator(auth);
		context = server.createContext(REFDATA, this::handleRefData);
		context.setAuthenticator(auth);
		server.createContext("/", this::handleBrowserPage);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	/** The value for serverhost in app.properties, e.g. http://localhost:8089/ */
	public String getBaseUrl()
	{
		return "http://localhost:" + getPort() + "/";
	}

	public void stop()
	{
		if (server != null)
		{
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	// ---- for tests

	public ShopBackend getBackend()
	{
		return backend;
	}

	/** The only way to get a PayPal payment authorized: marks the order (e.g. "N100001" or "100001") paid. */
	public boolean setOrderPaid(String orderNo) throws IOException
	{
		return backend.setOrderPaid(orderNo);
	}

	public void setAppVersions(Integer current, Integer minimum)
	{
		backend.setAppVersions(current, minimum);
	}

	// ---- handlers

	private void handleBackend(HttpExchange exchange, boolean logEndpoint) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		if (!path.equals(logEndpoint ? BACKEND_LOG : BACKEND))
		{
			send(exchange, 404, "text/plain", "Not found");
			return;
		}
		if (!"POST".equals(exchange.getRequestMethod()))
		{
			send(exchange, 405, "text/plain", "POST only");
			return;
		}
		try
		{
			FormData form = FormData.parse(exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes());
			JsonObject answer = backend.handle(form, logEndpoint);
			send(exchange, 200, "application/json; charset=UTF-8", answer.toString());
		}
		catch(IllegalArgumentException e)
		{
			send(exchange, 400, "text/plain", "Bad request: " + e.getMessage());
		}
		catch(IOException | RuntimeException e)
		{
			e.printStackTrace();
			send(exchange, 500, "text/plain", "Server error: " + e);
		}
	}

	private void handleRefData(HttpExchange exchange) throws IOException
	{
		String name = exchange.getRequestURI().getPath().substring(REFDATA.length());
		if (!"GET".equals(exchange.getRequestMethod()))
		{
			send(exchange, 405, "text/plain", "GET only");
		}
		else if ("md5check.sum".equals(name))
		{
			send(exchange, 200, "text/plain; charset=US-ASCII", catalog.md5Sum() + "\n");
		}
		else if (Catalog.REF_FILES.contains(name))
		{
			send(exchange, 200, "application/json; charset=US-ASCII", new String(catalog.served(name), StandardCharsets.US_ASCII));
		}
		else
		{
			send(exchange, 404, "text/plain", "Not found");
		}
	}

	private void handleBrowserPage(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String text;
		if (path.equals("/bestellen/paypal_dopayment.php"))
		{
			text = "PayPal ist hier nicht angebunden: Der Ersatz des Shop-Servers meldet Zahlungen als nicht bezahlt.";
		}
		else if (path.equals("/sw/upgrade.php"))
		{
			text = "Der Ersatz des Shop-Servers bietet keine Programm-Downloads an.";
		}
		else
		{
			send(exchange, 404, "text/plain", "Not found");
			return;
		}
		send(exchange, 200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Shop-Server (Ersatz)</title>"
				+ "</head><body><p>" + text + "</p></body></html>");
	}

	private static void send(HttpExchange exchange, int code, String type, String body) throws IOException
	{
		byte[] bytes = body.getBytes(type.contains("US-ASCII") ? StandardCharsets.US_ASCII : StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File dataDir = new File(args.length > 1 ? args[1] : "stubs/data");
		File catalogDir = new File(args.length > 2 ? args[2] : System.getProperty("shopserver.catalog", "stubs/catalog"));
		String user = args.length > 4 ? args[3] : DEFAULT_USER;
		String key = args.length > 4 ? args[4] : DEFAULT_KEY;

		ShopServer shop = new ShopServer(catalogDir, dataDir, port, user, key);
		shop.start();
		Runtime.getRuntime().addShutdownHook(new Thread(shop::stop));
		System.out.println("Shop server stand-in on " + shop.getBaseUrl() + " (user " + user + "), data in "
				+ dataDir.getAbsolutePath() + ", catalog in " + catalogDir.getAbsolutePath());
	}

}
