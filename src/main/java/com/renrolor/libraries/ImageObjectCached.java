/*
 * Keeps scaled JPEG copies of source images on disk so they can be loaded at fixed pixel sizes
 * without rescaling the original each time. Each cache file's path comes from the MD5 of the
 * source path plus the target size, split across two subfolder levels. A cache file counts only
 * while it is at least as new as its source. loadFromCache first makes sure the default sizes
 * exist, then uses the exact size, or else the nearest larger cached size or the original, and
 * caches that result too.
 */
package com.renrolor.libraries;

import com.np.ImageUploader.core.model.other.NpFileHandling;

import java.awt.Dimension;
import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Vector;

public class ImageObjectCached extends ImageObject {
	
	private static final long serialVersionUID = 2268317303523497752L;
	/**
	 * The constructor replaces this value with the folder from NpFileHandling.
	 */
	private String cacheFolder = OSUtilities.getFolderSystemTemp() + "imgob" + File.separator;
	/**
	 * Kept sorted in descending order by addCacheSize; getCacheFileNearest and
	 * createDefaultCacheFiles rely on that order.
	 */
	private Vector<Dimension> cachedSizesMaxPx = new Vector<Dimension>();
	
	/**
	 * Orders by width, then height, both descending: (800,600) sorts before (800,400), and both
	 * before (145,145).
	 */
	public static class DimensionComparatorDesc implements Comparator<Dimension> {

	    @Override
	    public int compare(Dimension d1, Dimension d2) {
	    	if (d1.getWidth()<d2.getWidth()) return 1;
	    	if (d1.getWidth()>d2.getWidth()) return -1;
	    	if (d1.getHeight()<d2.getHeight()) return 1;
	    	if (d1.getHeight()>d2.getHeight()) return -1;
	        return 0;
	    }
	}
	
	public ImageObjectCached() {
		setCacheFolder(NpFileHandling.getTmpFolder("imgob"));
		//standard values:
		addCacheSize(145,145);
		addCacheSize(800,800);
	}
	
	public ImageObjectCached addCacheSize(int width, int height) {
		addCacheSize(new Dimension(width, height));
		return this;
	}
	
	public void addCacheSize(Dimension d) {
		cachedSizesMaxPx.add(d);
		// Re-sorting after every add keeps the descending order; duplicates are not removed.
		cachedSizesMaxPx.sort(new DimensionComparatorDesc());
	}
	
	public void setCacheFolder(String cacheFolder) {
		// An empty path keeps the current folder.
		if (! "".equals(cacheFolder)) this.cacheFolder = cacheFolder;
	}
	
	public void setCacheFolder(File tempfolder) {
		setCacheFolder(tempfolder.getPath());
	}
	
	public boolean loadFromCache(File fileSrc, int cachedWidthPx, int cachedHeightPx, boolean bestQuality) {
		
		boolean result = false;
		
		//create cache file if required
		createDefaultCacheFiles(fileSrc);
		
		File cacheFileMd5 = getCacheFilename(fileSrc, cachedWidthPx, cachedHeightPx);
		// The exact size is used only when its file exists and is not older than the source.
		if (isCachedIntern(fileSrc, cacheFileMd5)) {
			result = super.load(cacheFileMd5);
		} else {
			File file = getCacheFileNearest(fileSrc, cachedWidthPx, cachedHeightPx);
			if (file == null) file = fileSrc; //if still not found then load original file
			// With bestQuality the load gets 0; otherwise it gets the longest requested side.
			result = super.load(file, bestQuality ? 0 :Math.max(cachedWidthPx, cachedHeightPx));
			super.resize(cachedWidthPx, cachedHeightPx, true, bestQuality);
			// Saving this result lets the next call for the same size take the cached branch.
			createCacheFile(this, fileSrc, cachedWidthPx, cachedHeightPx);
		}
		
		return result;
	}
	
	public boolean isCached(File fileSrc, int cacheWidthPx, int cacheHeightPx) {
		File cacheFileMd5 = getCacheFilename(fileSrc, cacheWidthPx, cacheHeightPx);
		return isCachedIntern(fileSrc, cacheFileMd5);
	}
	
	private static boolean isCachedIntern(File fileSrc, File cacheFileMd5) {
		boolean cached = false;
		// A null source or cache file counts as not cached.
		if (fileSrc!=null && cacheFileMd5!=null) {
			cached = cacheFileMd5.isFile() && fileSrc.lastModified()<=cacheFileMd5.lastModified();
		}
		return cached;
	}
	
	public File getCacheFileNearest(File fileSrc, int widthPx, int heightPx) {
		double h = 0;
		double w = 0;
		boolean first = true;
		// sizes are sorted descending, so this ends on the smallest size still wide enough
		for (Dimension d : cachedSizesMaxPx) {
			// With sizes [800x800, 145x145], width 300 picks 800, width 100 ends on 145, and width
			// 1000 keeps 800 because the first size is always taken.
			if (d.getWidth()>=widthPx || first) {
				w = d.getWidth();
				h = d.getHeight();
			}
			first = false;
		}
		File file = getCacheFilename(fileSrc, (int)w, (int)h); 
		if (!file.isFile()) {
			file = fileSrc; // cache not found return original file
		}
		return file;
	}
	
	private File getCacheFilename(File fileSrc, int cacheWidthPx, int cacheHeightPx) {
		
		File file = null;
		if (fileSrc!=null) {
			// Example: a hash beginning "3fa" gives the path cacheFolder/3/fa/<hash>.145.145.jpg.
			String basename = getMD5(fileSrc.getPath()) +
					"." + cacheWidthPx +
					"." + cacheHeightPx +
					".jpg";
			//save in subdirectory
			file = new File(cacheFolder + 
							File.separator + 
							basename.substring(0, 1) + 
							File.separator + 
							basename.substring(1, 3) + 
							File.separator + 
							basename);
		}
		return file;
	}
	
	private static String getMD5(String input) {
        try {
 
            // Static getInstance method is called with hashing MD5
            MessageDigest md = MessageDigest.getInstance("MD5");
 
            // digest() method is called to calculate message digest
            //  of an input digest() return array of byte
            byte[] messageDigest = md.digest(input.getBytes());
 
            // Convert byte array into signum representation
            BigInteger number = new BigInteger(1, messageDigest);
 
            // Convert message digest into hex value
            String hashtext = number.toString(16);
 
            // Add preceding 0s to make it 32 characters long
            while (hashtext.length() < 32) {
                // BigInteger.toString drops leading zero digits, so a digest whose first byte is
                // below 0x10 would otherwise be shorter than 32 characters.
                hashtext = "0" + hashtext;
            }
 
            // return the HashText
            return hashtext;
        }
 
        // For specifying wrong message digest algorithms
        catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new RuntimeException(e);
        }
    }
	
	private int getMaxCacheLengthPx() {
		int resultLength = 0;
		for (Dimension d : cachedSizesMaxPx) {
			// Takes the longest side over all sizes; with the defaults this is 800, and with no
			// sizes it is 0.
			int length = Math.max(d.width, d.height);
			resultLength = Math.max(resultLength, length);
		}
		return resultLength;
	}
	
	public void createDefaultCacheFiles(File file) {
		// Only the two default sizes are checked, not every entry in cachedSizesMaxPx.
		boolean exists = isCached(file, 800, 800) && isCached(file, 145, 145);
		if (!exists) {
			//load big image
			int maxCacheLengthPx = getMaxCacheLengthPx();
			ImageObject img = new ImageObject();
			if (img.load(file, maxCacheLengthPx)) {
				//maxCacheLengthPx = 0 loads big image
				for (Dimension d : cachedSizesMaxPx) {
					// Because the sizes run from largest to smallest, each pass shrinks the image
					// already resized for the previous size.
					img.resize(d.width, d.height, true, false);
					createCacheFile (img, file, d.width, d.height);
				}
				img.destroy();
			}
		}
	}
	
	private void createCacheFile (ImageObject img, File fileSrc, int cacheWidthPx, int cacheHeightPx) {
		File cacheFileMd5 = getCacheFilename(fileSrc, cacheWidthPx, cacheHeightPx);
		// An existing cache file that is up to date is left untouched.
		if (cacheFileMd5!=null && !isCachedIntern(fileSrc, cacheFileMd5)) {
			File folder = new File(cacheFileMd5.getParent());
			if (!folder.isDirectory()) {
				// Creates both hash subfolder levels if they are missing.
				folder.mkdirs();
			}
			img.saveJpeg(cacheFileMd5, 80);
		}
	}

}
