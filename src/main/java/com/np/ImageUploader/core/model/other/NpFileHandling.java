/*
 * Builds per-user temporary folders and unused file names under the local application-data folder,
 * and deletes those folders in the background. getTmpFolder creates a folder on demand.
 * getTmpFilename uses it to pick the first free numbered name, and diskCleanup removes the working
 * subfolders.
 */
package com.np.ImageUploader.core.model.other;

import com.np.ImageUploader.core.NpImageUploader;
import com.renrolor.libraries.OSUtilities;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NpFileHandling {

    private static Logger log = LogManager.getLogger();

    
	private static String getTmpFilenameString (String folder, String filePrefix, int count, String fileExt){
		String filename = folder;
		// Folder "/a/tmp", prefix "S.thumb", count 3 and ext "jpg" give "/a/tmp/S.thumb.3.jpg".
		filename += File.separator + filePrefix + "." + count +"." + fileExt;
		return filename;
	}
	
	
	public static File getTmpFolder(String subdir){
		
		String foldername=OSUtilities.getFolderAppDataLocal()+File.separator+"1NIGHTPRINT"+File.separator+subdir;
		File folder = new File(foldername);
		// The folder is created before it is returned, so callers can write into it at once.
		if(!folder.isDirectory()) folder.mkdirs();		//create tmp folder if not exits
		
		return folder;
	}
	
	public static File getTmpFolder(){
		
		return getTmpFolder("tmp");
	}


	/**
	 * Counts up from 1 and returns the first name with no existing file; the file itself is not
	 * created, only its path is returned.
	 */
	public static String getTmpFilename (String subfolder, String fileMidfix, String fileExt){

		int count=0;
		File tmpfolder = getTmpFolder(subfolder);
		// The session id keeps names from different sessions apart within the same subfolder.
		String filePrefix = NpImageUploader.uniqueSessId + "." + fileMidfix;
		String filename = "";
		
		//count up until a filename is found that does not exist yet
		while(true){
			
			count++;
			filename = getTmpFilenameString(tmpfolder.getPath(), filePrefix, count, fileExt);
			File file = new File(filename);
			if(!file.exists()) break;
		}//while
		
		return filename;
	}//getTmpFilename

	
	
	private static void deleteDirectorySkipError(File file){
		try{
			// Any IOException is swallowed, so one failing folder does not stop the remaining
			// deletions.
			FileUtils.deleteDirectory(file);
		}catch (IOException e){
			//errors are ignored on purpose
		}
	}
	
	
	public static void diskCleanup(final boolean allFolders){
		
		try{
			// The deletions run on a new thread, so this method returns before any folder is
			// removed.
			new Thread(new Runnable() {
		
				public void run() 
				{
					
					log.trace("Performing disk cleanup");

					// getTmpFolder creates each folder if absent just before it is deleted.
					deleteDirectorySkipError(getTmpFolder("thmb"));
					deleteDirectorySkipError(getTmpFolder("proc"));
					deleteDirectorySkipError(getTmpFolder("tmp"));
					deleteDirectorySkipError(getTmpFolder("ordertmp"));
					
					// "imgob" is kept unless allFolders is true.
					if(allFolders) deleteDirectorySkipError(getTmpFolder("imgob"));
					
				}
			}).start();
		
		}catch(Exception e){
			
			// Only failures while creating or starting the thread reach here, not errors during
			// deletion.
			log.error("",e);
		}
	
	}//diskCleanup
}
