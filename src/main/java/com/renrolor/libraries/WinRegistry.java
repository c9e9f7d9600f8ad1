package com.renrolor.libraries;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

/**
 * Reads string values of the Windows registry (through JNA).
 */
public class WinRegistry {

	public static final int HKEY_CURRENT_USER = 0x80000001;
	public static final int HKEY_LOCAL_MACHINE = 0x80000002;

	/**
	 * Read a string value of the registry.
	 * @param hkey e.g. HKEY_LOCAL_MACHINE
	 * @param key e.g. "SOFTWARE\\JavaSoft"
	 * @param valueName the name of the value
	 * @param wow registry view flag (e.g. KEY_WOW64_64KEY), 0 for the default view
	 * @return the value
	 */
	public static String readString(int hkey, String key, String valueName, int wow) {
		return Advapi32Util.registryGetStringValue(new WinReg.HKEY(hkey), key, valueName, wow);
	}

}
