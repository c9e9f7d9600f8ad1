/*
 * Holds a growing list of files and prints their names joined by ", ".
 */
package com.renrolor.gui;

import java.io.File;
import java.util.Vector;

public class VectorFile {

	private Vector<File> files;
	
	public VectorFile(){
		this.files = new Vector<File>();		
	}
	
	public void add(File file){
		files.add(file);
	}
	
	/**
	 * Returns the live vector, so changes to it show up here too.
	 */
	public Vector<File> getVector(){
		return this.files;
	}
	
	@Override
	public String toString(){
		String result = "";
		for(File f : files){
			result += ", " + f.getName();
		}
		// Every name is prefixed with ", ", so the first two characters are cut: a.txt and b.txt
		// give "a.txt, b.txt".
		return result.isEmpty() ? result : result.substring(2);
	}
	
}
