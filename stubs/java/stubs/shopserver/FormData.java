/*
 * Stand-in for the photo lab's shop server (the backend of ApiConnect), which
 * cannot be reached here. The form fields of one POST request: either
 * application/x-www-form-urlencoded or multipart/form-data with UTF-8 text
 * parts and at most one file part (named "file").
 */
package stubs.shopserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormData
{

	private static final Pattern	PARAM	= Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))");

	private final Map<String, String>	fields	= new LinkedHashMap<>();
	private String										fileName;
	private byte[]										fileBytes;

	public String get(String name)
	{
		String value = fields.get(name);
		return value == null ? "" : value.trim();
	}

	/** A field exactly as sent, untrimmed (passwords, log text). */
	public String raw(String name)
	{
		String value = fields.get(name);
		return value == null ? "" : value;
	}

	public int getInt(String name, int defaultValue)
	{
		try
		{
			return Integer.parseInt(get(name));
		}
		catch(NumberFormatException e)
		{
			return defaultValue;
		}
	}

	public double getDouble(String name, double defaultValue)
	{
		try
		{
			return Double.parseDouble(get(name));
		}
		catch(NumberFormatException e)
		{
			return defaultValue;
		}
	}

	public Map<String, String> getFields()
	{
		return fields;
	}

	public boolean hasFile()
	{
		return fileBytes != null;
	}

	public String getFileName()
	{
		return fileName;
	}

	public byte[] getFileBytes()
	{
		return fileBytes;
	}

	/**
	 * Parses a request body by its content type.
	 *
	 * @throws IllegalArgumentException when the body does not fit the type
	 */
	public static FormData parse(String contentType, byte[] body)
	{
		FormData form = new FormData();
		String type = contentType == null ? "" : contentType.toLowerCase();
		if (type.startsWith("multipart/form-data"))
		{
			String boundary = headerParams(contentType).get("boundary");
			if (boundary == null || boundary.isEmpty())
			{
				throw new IllegalArgumentException("multipart body without boundary");
			}
			form.parseMultipart(body, boundary);
		}
		else
		{
			form.parseUrlencoded(new String(body, StandardCharsets.UTF_8));
		}
		return form;
	}

	private void parseUrlencoded(String body)
	{
		for (String pair : body.split("&"))
		{
			if (pair.isEmpty())
			{
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private void parseMultipart(byte[] body, String boundary)
	{
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.US_ASCII);
		byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.US_ASCII);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.US_ASCII);

		int pos = indexOf(body, delimiter, 0);
		if (pos < 0)
		{
			throw new IllegalArgumentException("multipart boundary not found");
		}
		pos += delimiter.length;
		while (true)
		{
			if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-')
			{
				return;		// closing delimiter
			}
			int headStart = indexOf(body, "\r\n".getBytes(StandardCharsets.US_ASCII), pos) + 2;
			int headStop = indexOf(body, headerEnd, headStart);
			if (headStart < 2 || headStop < 0)
			{
				throw new IllegalArgumentException("multipart part without headers");
			}
			int contentStop = indexOf(body, nextDelimiter, headStop + 4);
			if (contentStop < 0)
			{
				throw new IllegalArgumentException("multipart part without end");
			}
			addPart(new String(body, headStart, headStop - headStart, StandardCharsets.UTF_8),
					java.util.Arrays.copyOfRange(body, headStop + 4, contentStop));
			pos = contentStop + nextDelimiter.length;
		}
	}

	private void addPart(String headers, byte[] content)
	{
		Map<String, String> disposition = null;
		for (String line : headers.split("\r\n"))
		{
			if (line.toLowerCase().startsWith("content-disposition:"))
			{
				disposition = headerParams(line);
			}
		}
		if (disposition == null || !disposition.containsKey("name"))
		{
			throw new IllegalArgumentException("multipart part without a name");
		}
		if (disposition.containsKey("filename"))
		{
			fileName = disposition.get("filename");
			fileBytes = content;
		}
		else
		{
			fields.put(disposition.get("name"), new String(content, StandardCharsets.UTF_8));
		}
	}

	/** The name=value parameters of a header like Content-Type or Content-Disposition. */
	private static Map<String, String> headerParams(String header)
	{
		Map<String, String> params = new LinkedHashMap<>();
		Matcher m = PARAM.matcher(header);
		while (m.find())
		{
			params.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
		}
		return params;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from)
	{
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++)
		{
			for (int j = 0; j < pattern.length; j++)
			{
				if (data[i + j] != pattern[j])
				{
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

}
