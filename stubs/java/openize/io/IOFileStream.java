/*
 * Stand-in for the Openize.HEIC for Java library (openize.io.IOFileStream),
 * which Maven Central does not serve. Only the members that ImageObject calls:
 * it reads the whole file into memory.
 */
package openize.io;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class IOFileStream implements AutoCloseable
{

	private byte[] data;

	public IOFileStream(File file, IOMode mode)
	{
		try
		{
			data = Files.readAllBytes(file.toPath());
		}
		catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public byte[] getData()
	{
		return data;
	}

	@Override
	public void close()
	{
		data = null;
	}

}
