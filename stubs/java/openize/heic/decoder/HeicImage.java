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
	 * Read the size of the primary image (pitm, its ispe property through ipma
	 * and ipco); without these boxes, the size of the largest ispe in the file.
	 */
	public static HeicImage load(IOFileStream stream)
	{
		HeicImage image = new HeicImage();
		ByteBuffer buf = ByteBuffer.wrap(stream.getData());
		int ispe = primaryIspe(buf);
		if(ispe >= 0)
		{
			image.width = buf.getInt(ispe + 12) & 0xffffffffL;
			image.height = buf.getInt(ispe + 16) & 0xffffffffL;
		}
		for(int i = 0; ispe < 0 && i + 16 <= buf.limit(); i++)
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

	/**
	 * Offset of the ispe box of the primary item, or -1.
	 */
	private static int primaryIspe(ByteBuffer buf)
	{
		int meta = findBox(buf, 0, buf.limit(), "meta");
		if(meta < 0)
			return -1;
		int metaEnd = meta + boxSize(buf, meta, buf.limit());
		int pitm = findBox(buf, meta + 12, metaEnd, "pitm");
		int iprp = findBox(buf, meta + 12, metaEnd, "iprp");
		if(pitm < 0 || iprp < 0)
			return -1;
		long item = buf.get(pitm + 8) == 0 ? buf.getShort(pitm + 12) & 0xffff : buf.getInt(pitm + 12) & 0xffffffffL;
		int iprpEnd = iprp + boxSize(buf, iprp, metaEnd);
		int ipco = findBox(buf, iprp + 8, iprpEnd, "ipco");
		int ipma = findBox(buf, iprp + 8, iprpEnd, "ipma");
		if(ipco < 0 || ipma < 0)
			return -1;
		int ipcoEnd = ipco + boxSize(buf, ipco, iprpEnd);
		boolean shortIds = buf.get(ipma + 8) == 0;
		boolean wideIndex = (buf.get(ipma + 11) & 1) != 0;
		int p = ipma + 16;
		for(long n = buf.getInt(ipma + 12) & 0xffffffffL; n > 0; n--)
		{
			long id = shortIds ? buf.getShort(p) & 0xffff : buf.getInt(p) & 0xffffffffL;
			p += shortIds ? 2 : 4;
			for(int count = buf.get(p++) & 0xff; count > 0; count--)
			{
				int index = wideIndex ? buf.getShort(p) & 0x7fff : buf.get(p) & 0x7f;
				p += wideIndex ? 2 : 1;
				/* property boxes in ipco are counted from 1 */
				for(int i = ipco + 8; id == item && index > 0 && i + 8 <= ipcoEnd; i += boxSize(buf, i, ipcoEnd))
				{
					if(--index == 0 && isBox(buf, i, "ispe"))
						return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Offset of the first box of the given type from start to end, or -1.
	 */
	private static int findBox(ByteBuffer buf, int start, int end, String type)
	{
		for(int i = start; i + 8 <= end; i += boxSize(buf, i, end))
		{
			if(isBox(buf, i, type))
				return i;
		}
		return -1;
	}

	private static boolean isBox(ByteBuffer buf, int off, String type)
	{
		for(int k = 0; k < 4; k++)
		{
			if(buf.get(off + 4 + k) != type.charAt(k))
				return false;
		}
		return true;
	}

	/**
	 * Size of the box at off (0: up to end; 1: the 64 bit size after the type).
	 */
	private static int boxSize(ByteBuffer buf, int off, int end)
	{
		long size = buf.getInt(off) & 0xffffffffL;
		if(size == 1)
			size = buf.getLong(off + 8);
		return (int)(size < 8 || size > end - off ? end - off : size);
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
