package com.renrolor.libraries;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Class for loading property files.
 */
public class PropertyFile {

	/**
	 * Load a property file.
	 * @param filename The file name, relative to the working folder
	 * @return The properties of the file
	 * @throws IOException if the file cannot be read
	 */
	public static Properties loadPropertyFile(String filename) throws IOException {
		Properties prop = new Properties();
		// try-with-resources closes the stream even when load throws. A missing file surfaces as
		// FileNotFoundException, which is an IOException.
		try (InputStream in = new FileInputStream(filename)) {
			prop.load(in);
		}
		return prop;
	}

}
