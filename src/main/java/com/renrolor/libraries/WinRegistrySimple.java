package com.renrolor.libraries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads string values of the Windows registry by a path like "HKCU\\Software\\...".
 */
public class WinRegistrySimple {

	private static Logger log = LogManager.getLogger();

	/**
	 * @param path Root ("HKCU" or "HKLM") and key, separated by a backslash
	 * @param valueName The name of the value
	 * @return The value, null if it was not found
	 */
	public static String readRegistry(String path, String valueName) {
		String value = null;
		try {
			int pos = path.indexOf('\\');
			int hkey = path.startsWith("HKLM") ? WinRegistry.HKEY_LOCAL_MACHINE : WinRegistry.HKEY_CURRENT_USER;
			value = WinRegistry.readString(hkey, path.substring(pos + 1), valueName, 0);
		} catch (Throwable e) {
			log.trace("Registry value not found: " + path + " " + valueName);
		}
		return value;
	}

}
