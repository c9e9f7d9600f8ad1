/*
 * Stand-in for the Openize.HEIC for Java library
 * (openize.heic.decoder.HeicImage), which Maven Central does not serve. A HEVC
 * decoder would outgrow all its callers: this stand-in reads the image size
 * from the HEIF "ispe" (image spatial extents) boxes of the file and gives
 * blank (white) pixels of that size.
 */
package openize.heic.decoder;

import java.nio.ByteBuffer;
import java.util.Arrays;

import openize.io.IOFileStream;

public class HeicImage
{

	private long	width;
	private long	height;

	/**
	 * Read the size of the largest image in the file (the primary image of a
	 * grid is larger than its tiles).
	 */
	public static HeicImage load(IOFileStream stream)
	{
		HeicImage image = new HeicImage();
		ByteBuffer buf = ByteBuffer.wrap(stream.getData());
		for(int i = 0; i + 16 <= buf.limit(); i++)
		{
			if(buf.get(i) == 'i' && buf.get(i + 1) == 's' && buf.get(i + 2) == 'p' && buf.get(i + 3) == 'e')
			{
				long w = buf.getInt(i + 8) & 0xffffffffL;
				long h = buf.getInt(i + 12) & 0xffffffffL;
				if(w * h > image.width * image.height)
				{
					image.width = w;
					image.height = h;
				}
			}
		}
		if(image.width == 0)
			throw new IllegalArgumentException("No HEIF image size (ispe) found");
		return image;
	}

	public long getWidth()
	{
		return width;
	}

	public long getHeight()
	{
		return height;
	}

	public int[] getInt32Array(PixelFormat format)
	{
		int[] pixels = new int[(int)(width * height)];
		Arrays.fill(pixels, 0xffffffff);
		return pixels;
	}

}
