/*
 * Saves, lists, loads and deletes orders under a "store" temp folder. Each order is a serialized
 * ModelOrderLoad in "<name>.order" plus a lower-cased folder that holds copies of its pictures and
 * thumbnails and a serialized collection in "moc.dat". save picks a free name and creates the
 * folder, then performSave copies the images, repoints the pictures at the copies and writes both
 * files. getOrderList reads the ".order" files, load reads "moc.dat", and delete removes both the
 * file and the folder.
 */
package com.np.ImageUploader.order.persistence;

import com.np.ImageUploader.core.model.order.ModelOrder;
import com.np.ImageUploader.core.model.order.ModelOrderCollection;
import com.np.ImageUploader.core.model.order.ModelOrderPicture;
import com.np.ImageUploader.core.model.order.ModelPicture;
import com.np.ImageUploader.core.model.other.NpFileHandling;
import com.np.ImageUploader.order.model.ModelOrderLoad;
import com.renrolor.db.PersistBase;
import com.renrolor.libraries.OSUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PersistOrder extends PersistBase {
	private static Logger log = LogManager.getLogger();
	private static final String fileExtension		= ".order";
	private String lastSavedOrderName				= "";

	private static String getOrderStoreBaseDir() {
		return NpFileHandling.getTmpFolder("store").getPath();
	}
	
	public static boolean isAvailableOrderName(String orderName) {
		if (orderName==null || "".equals(orderName))
			return false;
		
		// A name counts as free only when neither the folder nor the ".order" file exists; null or
		// empty names never do.
		if (getStoreOrderDir(orderName).exists()==false && getStoreOrderFile(orderName).exists()==false) 
			return true;
		
		return false;
	}
	
	public static File getStoreOrderDir(String orderName) {
		// The folder name is lower-cased but the file name below keeps its case, so names
		// differing only in case share a folder.
		return new File(getOrderStoreBaseDir()+File.separator+OSUtilities.checkFilepath(orderName, 44).toLowerCase());
	}
	
	public static File getStoreOrderFile(String orderName) {
		return new File(getOrderStoreBaseDir()+File.separator+OSUtilities.checkFilepath(orderName, 44)+fileExtension);
	}
	
	public static Vector<ModelOrderLoad> getOrderList() {
		Vector<ModelOrderLoad> list = new Vector<>();
		File basedir = new File(getOrderStoreBaseDir());
		for (File file : basedir.listFiles((pathname) -> pathname.getName().endsWith(fileExtension))) {
			if (file.isDirectory()==false) {
				String 			filename = file.getName();
				String			ordername;
				if (filename.endsWith(fileExtension)) {
					ordername = filename.substring(0, filename.length()-fileExtension.length());
					// Fallback used when the file cannot be read: the name from the file name, the
					// current date and an empty order number.
					ModelOrderLoad orderLoad = new ModelOrderLoad(ordername, new Date(), "");
					try { 
						orderLoad = (ModelOrderLoad)unserializeObjectFromFile(file);
					} catch (Exception e) {
						log.error("Error unserialize order file", e);
					}
					// The copy drops the stored folder and file references.
					ModelOrderLoad order = new ModelOrderLoad(orderLoad);
					list.addElement(order);
				}
			}
		}
		
		// A null comparator uses compareTo, giving newest first.
		list.sort(null);
		
		return list;
	}
	
	public boolean save(ModelOrderCollection coll, String orderName) {
		boolean result = false;
		
		// A null collection fails at once; a missing store base folder also leaves the result
		// false.
		if (coll==null) 
			return false;
		
		// construct folder name and file name for the store
		File targetdir		= getStoreOrderDir(orderName);
		File targetfile		= getStoreOrderFile(orderName);
		if (targetdir.getParentFile().exists()) {
			File 				tmpfile = OSUtilities.fileCheckNonExistence(targetfile);
			OSUtilities.Filename filename = new OSUtilities.Filename(tmpfile);
			String 				newFilename = filename.getFilenameWithExt();
								// The order name is taken from the file name returned by
								// fileCheckNonExistence, minus the extension.
								orderName = newFilename.substring(0, newFilename.length()-fileExtension.length());
			// the folder name is in lower case: its name must be free as well
			String				baseName = orderName;
			for (int count = 2; !isAvailableOrderName(orderName); count++) {
				// Adds "-2", "-3", and so on until both folder and file are free. The base is
				// shortened so the name stays at 44 characters, e.g. count 2 gives 42 characters
				// plus "-2".
				orderName = OSUtilities.checkFilepath(baseName, 43-String.valueOf(count).length())+"-"+count;
			}
			targetdir			= getStoreOrderDir(orderName);
			targetfile			= getStoreOrderFile(orderName);
			log.trace("Saving order "+orderName+" in folder = "+targetdir+" ; filename = "+targetfile.getName());
			
			// Set before the save is attempted, so it holds the chosen name even when performSave
			// fails.
			lastSavedOrderName 	= orderName;
			try {
				targetdir = OSUtilities.fileCheckNonExistence(targetdir.getPath());
				targetdir.mkdir();
				performSave(coll, targetdir, targetfile, orderName);
				result = true;
			} catch(Exception e) {
				log.error("performSave failed", e);
				result = false;
			}
		}
		
		return result;
	}
	
	public String getLastSavedOrderName() {
		return lastSavedOrderName;
	}
	
	public void performSave(ModelOrderCollection coll, File targetdir, File targetfile, String orderName) throws IOException {
		File 				fileSrc = null;
		File 				fileDst = null;
		int					i = 0;
		for (ModelOrder order : coll.getOrders()) {
			if (order instanceof ModelOrderPicture) {
				ModelOrderPicture orderPic = (ModelOrderPicture)order;
				for (ModelPicture pic : orderPic.getPictures()) {
					fileSrc = pic.getFileSource();
					// One counter serves pictures and thumbnails, so the first picture gets ".p.1"
					// and its thumbnail ".t.2". Files.copy throws if the target already exists.
					fileDst = new File(targetdir.getPath()+File.separator+pic.getUniquePicId()+".p."+(++i)+".jpg");
					Files.copy(fileSrc.toPath(), fileDst.toPath());
					// The picture now points into the store folder, so the collection written
					// below records those paths.
					pic.setFileSource(fileDst);

					fileSrc = pic.getThumbLastFile();
					fileDst = new File(targetdir.getPath()+File.separator+pic.getUniquePicId()+".t."+(++i)+".jpg");
					if (fileSrc!=null && fileDst!=null) {
						Files.copy(fileSrc.toPath(), fileDst.toPath());
						pic.setThumbLastFile(fileDst);
					} else {
						// A picture without a thumbnail is saved with none.
						pic.setThumbLastFile(null);
					}
				}
			}
		}
		
		ModelOrderLoad mol = new ModelOrderLoad(orderName, new Date(), coll.getOrderNoTxt());
		mol.setStoreOrderFolder(targetdir);
		mol.setStoreOrderFile(targetfile);
	
		// serialize data object to file first, then mol
		serializeObjectToFile(new File(targetdir.getPath()+File.separator+"moc.dat"), coll);
		// Both load and getOrderList key on the ".order" file, which is written only after
		// "moc.dat" has been written.
		serializeObjectToFile(targetfile, mol);
	}
	
	private static void serializeObjectToFile(File file, Object obj) throws IOException {
		FileOutputStream fileOut = null;
		ObjectOutputStream out = null;
		try {
			fileOut = new FileOutputStream(file);
			out = new ObjectOutputStream(fileOut);
			out.writeObject(obj);
			out.close();
			fileOut.close();
		} catch(IOException e) {
			// The IOException is rethrown after the finally block closes the streams.
			throw e;
		} finally {
			if (out!=null)
				out.close();
			if (fileOut!=null)
				fileOut.close();
		}
	}
	
    private static Object unserializeObjectFromFile(File file) throws IOException, ClassNotFoundException {
    	Object obj = null;
    	FileInputStream fileIn = null;
    	ObjectInputStream in = null;
    	try {
	        fileIn = new FileInputStream(file);
	        in = new ObjectInputStream(fileIn);
	        obj = in.readObject();
	        in.close();
	        fileIn.close();
        } finally {
        	if (in!=null)
        		in.close();
        	if (fileIn!=null)
        		fileIn.close();
        }
    		
        return obj;
    }
	
	public ModelOrderCollection load(String orderName) throws Exception {
		log.trace("Loading order: "+orderName);
		
		File srcdir 			= getStoreOrderDir(orderName);
		File srcfile 			= getStoreOrderFile(orderName);
		log.debug("Loading from "+srcdir.getPath()+" ; order file = "+srcfile.getName());
		
		ModelOrderCollection coll = null;
		// Existence is checked on the ".order" file, but the data itself comes from "moc.dat" in
		// the folder.
		if (srcfile.exists()) {
			coll = (ModelOrderCollection)unserializeObjectFromFile(new File(srcdir.getPath()+File.separator+"moc.dat"));
			coll.resetSettingsOnly();
		} else {
			throw new FileNotFoundException("File not found "+srcfile);
		}
		
		return coll;
	}
	
	public static void delete(String orderName) {
		log.trace("Deleting order: "+orderName);
		
		File srcdir 			= getStoreOrderDir(orderName);
		File srcfile 			= getStoreOrderFile(orderName);
		// Failures are only logged, so callers cannot tell whether the order was removed.
		try {
			if (srcfile.exists()) {
				srcfile.delete();
			}
			FileUtils.deleteDirectory(srcdir);
		} catch (IOException e) {
			log.error("Could not delete", e);
		}
	}
	
	public static boolean hasOrdersOlderThanDays(int days) {
		boolean hasOrders = false;
		// Stops at the first order old enough; ages are whole days, as computed by getAgeDays.
		for (ModelOrderLoad order : getOrderList()) {
			if (order.getAgeDays() >= days) {
				hasOrders = true;
				break;
			}
		}
		return hasOrders;
	}
	
	public static void deleteOrdersOlderThanDays(int days) {
		for (ModelOrderLoad order : getOrderList()) {
			if (order.getAgeDays() >= days) {
				delete(order.getOrderName());
			}
		}
	}
	
	public static void deleteOrdersAll() {
		// With -1, every order dated up to a day ahead of now is at least this old, so all normal
		// orders are deleted.
		deleteOrdersOlderThanDays(-1);
	}
	
}
