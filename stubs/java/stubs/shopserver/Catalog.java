/*
 * Stand-in for the photo lab's shop server (the backend of ApiConnect), which
 * cannot be reached here. The catalog folder (stubs/catalog): the reference
 * data files the program loads into H2 (served under /offapp/), the vouchers
 * and the settings. Files are read on every use, so edits apply at once.
 */
package stubs.shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Catalog
{

	/** The reference data files, in the order the program imports them. */
	public static final List<String>	REF_FILES	= List.of("ref_photogroup.json", "ref_photo.json", "ref_photoprices.json",
			"ref_photo_rel.json", "ref_config_var.json");

	private final File	dir;

	public Catalog(File dir)
	{
		this.dir = dir;
	}

	public File getDir()
	{
		return dir;
	}

	/**
	 * A catalog file as it is served: without its leading "//" comment lines and
	 * with every non-ASCII character written as a JSON \\uXXXX escape, because
	 * the program reads it with the platform charset.
	 */
	public byte[] served(String name) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		boolean head = true;
		for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8))
		{
			if (head && line.trim().startsWith("//"))
			{
				continue;
			}
			head = false;
			for (char c : line.toCharArray())
			{
				sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int)c));
			}
			sb.append('\n');
		}
		return sb.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** MD5 hex over the served reference files, one line; it changes whenever one of them does. */
	public String md5Sum() throws IOException
	{
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (String name : REF_FILES)
		{
			all.write(served(name));
		}
		return ShopState.md5Hex(all.toByteArray());
	}

	private JsonElement read(String name) throws IOException
	{
		return JsonParser.parseString(new String(served(name), StandardCharsets.US_ASCII));
	}

	/** Product groups of ref_photogroup.json by id. */
	public Map<Integer, JsonObject> productGroups() throws IOException
	{
		Map<Integer, JsonObject> groups = new HashMap<>();
		for (JsonElement el : read("ref_photogroup.json").getAsJsonArray())
		{
			JsonObject group = el.getAsJsonObject();
			groups.put(group.get("photogroup_id").getAsInt(), group);
		}
		return groups;
	}

	/** The voucher with this code (case-insensitive) from vouchers.json, or null. */
	public JsonObject voucher(String code) throws IOException
	{
		for (JsonElement el : read("vouchers.json").getAsJsonArray())
		{
			JsonObject voucher = el.getAsJsonObject();
			if (voucher.get("voucher_code").getAsString().equalsIgnoreCase(code.trim()))
			{
				return voucher;
			}
		}
		return null;
	}

	/** Whether a voucher's optional valid_from / valid_until dates (yyyy-mm-dd) include today. */
	public static boolean isVoucherInTime(JsonObject voucher)
	{
		LocalDate today = LocalDate.now();
		if (voucher.has("valid_from") && today.isBefore(LocalDate.parse(voucher.get("valid_from").getAsString())))
		{
			return false;
		}
		return !(voucher.has("valid_until") && today.isAfter(LocalDate.parse(voucher.get("valid_until").getAsString())));
	}

	/** settings.json, or an empty object when there is none. */
	public JsonObject settings() throws IOException
	{
		if (!new File(dir, "settings.json").isFile())
		{
			return new JsonObject();
		}
		return read("settings.json").getAsJsonObject();
	}

	/**
	 * Postage of a cart (the Gson form of ModelCart): the highest postage of the
	 * main product groups in it, at home or abroad; at home nothing once the
	 * goods reach the highest free_postage_border of those groups (0 = never free).
	 */
	public double postage(JsonObject cart, boolean domestic) throws IOException
	{
		Map<Integer, JsonObject> groups = productGroups();
		double postage = 0;
		double goods = 0;
		int border = 0;
		JsonObject rows = cart.has("rowsProducts") ? cart.getAsJsonObject("rowsProducts") : new JsonObject();
		for (Map.Entry<String, JsonElement> entry : rows.entrySet())
		{
			JsonObject row = entry.getValue().getAsJsonObject();
			JsonObject group = groups.get(row.has("productGroupId") ? row.get("productGroupId").getAsInt() : -1);
			if (group == null || group.get("is_main_photogroup").getAsInt() != 1 || row.get("count").getAsInt() <= 0)
			{
				continue;
			}
			goods += row.get("totalAmount").getAsDouble();
			postage = Math.max(postage, group.get(domestic ? "postage_costs" : "postage_costs_abroad").getAsDouble());
			int groupBorder = group.get("free_postage_border").getAsInt();
			border = Math.max(border, groupBorder == 0 ? Integer.MAX_VALUE : groupBorder);
		}
		if (domestic && border > 0 && goods >= border)
		{
			postage = 0;
		}
		return Math.round(postage * 100) / 100.0;
	}

	/** A JSON array as the JSON text ApiConnect expects in a string field, e.g. "[12,22]". */
	public static String arrayText(JsonObject obj, String name)
	{
		return obj.has(name) ? obj.getAsJsonArray(name).toString() : new JsonArray().toString();
	}

}
