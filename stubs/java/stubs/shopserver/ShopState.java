/*
 * Stand-in for the photo lab's shop server (the backend of ApiConnect), which
 * cannot be reached here. What the shop remembers: customer accounts with
 * their last delivery addresses and bank accounts, and the orders. It is kept
 * in memory and written to <dataDir>/state.json after every change; sessions
 * live in memory only.
 */
package stubs.shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ShopState
{

	public static class Address
	{
		int			id	= -1;
		String	company, firstname, surname, street, housenumber, addrExtension1, postcode, city, country;
	}

	public static class Debit
	{
		int			id;
		String	iban, bic, bankName, accountHolder;
	}

	public static class Customer
	{
		int										id;
		String								email;
		String								pwdSalt, pwdHash;
		int										failedLogins;
		boolean								locked;
		Address								address						= new Address();
		List<Address>					deliveryAddresses	= new ArrayList<>();
		List<Debit>						debits						= new ArrayList<>();
	}

	public static class Order
	{
		int										orderNo;
		String								orderNoTxt			= "";
		int										customerId;
		int										webId						= -1;
		String								status					= "issued";		// issued, prepared, finished
		String								paymentType			= "";
		boolean								paypal, paid, captured;
		String								uploadFilename	= "";
		/** MD5 hex of each uploaded part by its number, as the client sent it. */
		TreeMap<Integer, String>	partMd5					= new TreeMap<>();
	}

	int												nextCustomerId	= 1001;
	int												nextOrderNo			= 100001;
	int												nextWebOrderId	= 1;
	int												nextAddressId		= 1;
	int												nextDebitId			= 1;
	List<Customer>						customers				= new ArrayList<>();
	Map<Integer, Order>				orders					= new TreeMap<>();

	private static final Gson						GSON		= new GsonBuilder().setPrettyPrinting().create();
	private static final SecureRandom		RANDOM	= new SecureRandom();

	public static ShopState load(File file) throws IOException
	{
		if (!file.isFile())
		{
			return new ShopState();
		}
		return GSON.fromJson(Files.readString(file.toPath(), StandardCharsets.UTF_8), ShopState.class);
	}

	public void save(File file) throws IOException
	{
		File tmp = new File(file.getPath() + ".tmp");
		Files.writeString(tmp.toPath(), GSON.toJson(this), StandardCharsets.UTF_8);
		Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public Customer customerByEmail(String email)
	{
		for (Customer c : customers)
		{
			if (c.email.equalsIgnoreCase(email.trim()))
			{
				return c;
			}
		}
		return null;
	}

	public Customer customerById(int id)
	{
		for (Customer c : customers)
		{
			if (c.id == id)
			{
				return c;
			}
		}
		return null;
	}

	public int countFinishedOrders(int customerId)
	{
		int count = 0;
		for (Order o : orders.values())
		{
			if (o.customerId == customerId && "finished".equals(o.status))
			{
				count++;
			}
		}
		return count;
	}

	public static void setPassword(Customer c, String pwd)
	{
		c.pwdSalt = randomHex(8);
		c.pwdHash = sha256Hex(c.pwdSalt + pwd);
	}

	public static boolean checkPassword(Customer c, String pwd)
	{
		return c.pwdHash != null && c.pwdHash.equals(sha256Hex(c.pwdSalt + pwd));
	}

	public static String randomHex(int bytes)
	{
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}

	public static String randomPassword()
	{
		String chars = "abcdefghkmnpqrstuvwxyzABCDEFGHKLMNPQRSTUVWXYZ23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 10; i++)
		{
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** Lower-case 32-digit MD5 hex. */
	public static String md5Hex(byte[] data)
	{
		return digestHex("MD5", data);
	}

	public static String sha256Hex(String s)
	{
		return digestHex("SHA-256", s.getBytes(StandardCharsets.UTF_8));
	}

	private static String digestHex(String algorithm, byte[] data)
	{
		try
		{
			return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(data));
		}
		catch(NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

}
