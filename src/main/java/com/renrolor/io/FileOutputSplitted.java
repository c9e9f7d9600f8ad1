/*
 * Writes a byte stream to one file or, when a split size is given, to a numbered series of files,
 * opening each file only on the first write that needs it. Every write first calls rolloverFile,
 * which closes the current buffered stream once the byte count reaches the limit and opens the
 * next name from getNextFile, adding it to the list of output files.
 */
package com.renrolor.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class FileOutputSplitted extends OutputStream {

	private long bytesWritten = 0; 
	/**
	 * -1 means no splitting; only positive values ever cause a rollover, while 0 or other
	 * negatives still put a counter in the single file's name.
	 */
	private long bytesSplitSize = -1;  
	private BufferedOutputStream os = null;
	private String folderAndFilename = "";
	private int fileCounter = 0;
	private String fileExtension = ""; 
	
	private Vector<File> filesOut = new Vector<File>();
	
	
	public FileOutputSplitted (String folderAndFilename, String fileExtension, long bytesSplitSize) {
		this.folderAndFilename = folderAndFilename;
		this.fileExtension = fileExtension; 
		this.bytesSplitSize = bytesSplitSize; 
	}	
		
	public FileOutputSplitted (String folderAndFilename, String fileExtension) {
		this (folderAndFilename, fileExtension, -1);
	}	
	
	private File getNextFile () {
		String filename = folderAndFilename + "."; 
		if (bytesSplitSize != -1) {
			fileCounter++;
			// Ten zero-padded digits minus the first three leave seven, so counter 1 with
			// folderAndFilename "out" and extension "txt" gives "out.0000001.txt".
			filename += String.format("%010d", fileCounter).substring(3) + ".";
		}
		filename += fileExtension;
		return new File(filename);
	}
	
	private boolean rolloverFile () throws IOException {
		boolean rollover = false; 
	    // The limit is checked before each write, so a file can pass it by one write: with a limit
	    // of 100, writes of 60 and 60 both land in the first file and the next write opens the
	    // second.
	    if (os == null || (bytesWritten >= bytesSplitSize && bytesSplitSize > 0)) {
	         rollover = true; 
	         if (os != null) {
	        	 os.close(); 
	         }
		     File file = getNextFile(); 
		     
		     filesOut.add(file); 
		     os = new BufferedOutputStream (new FileOutputStream(file));
		     bytesWritten = 0; 
	      }
		return rollover; 
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		rolloverFile(); 
		os.write(b, off, len);
		bytesWritten += len; 
	}

	public int getFileCount() {
		return filesOut.size(); 
	}

	public Vector<File> getOutputFiles() {
		return filesOut; 
	}
	
	@Override
	public void write (int b ) throws IOException {
		rolloverFile(); 
		os.write(b);
		bytesWritten++; 
	}
	
	@Override
	public void flush() throws IOException {
		if (os != null) {
			os.flush(); 
		}
	}
	
	@Override
	public void close() throws IOException {
		if (os != null) {
			os.close(); 
			super.close();
		}
	}

}
