package com.renrolor.libraries;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.awt.Image;
import java.awt.Taskbar;
import java.awt.Toolkit;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.net.URLDecoder;
import java.util.Vector;

import javax.swing.filechooser.FileSystemView;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is used to handle operating system specific operations and attributes.
 */
public class OSUtilities {

    private static Logger log = LogManager.getLogger();

    /**
     * Read and lowercased once when the class loads. isWindows, isMac, isUnix and isSolaris all
     * match substrings of this value.
     */
    private static String OSname = System.getProperty("os.name").toLowerCase();    // e.g. windows 10
    /**
     * getSystemVersion returns this lowercased copy. getOSVersion returns the raw property
     * instead.
     */
    private static String OSversion = System.getProperty("os.version").toLowerCase();

    /**
     * getRootPartitions fills this on its first call and keeps it for the life of the class.
     */
    private static Vector<File> partitions = null;
    private static FileSystemView filesys = FileSystemView.getFileSystemView();

    // Limits in MB not to fall beyond for available disk-space space.
    public static long limitMbError = 256; // log as error
    /**
     * Both limits are compared with whole megabytes. The error limit is tested first, so it has to
     * stay below the warning limit.
     */
    public static long limitMbWarn = 512; // log as warning



    /**
     * Splits a path string into folder, base name and extension using the given separator
     * characters. For example, "/a/b.tar.gz" gives path "/a", name "b.tar" and extension "gz".
     */
    public static class Filename {
        private String fullPath;
        private char pathSeparator;
        private char extensionSeparator;

        public Filename(File file) {
            this(file.getPath());
        }

        public Filename(String filename) {
            this(filename, File.separatorChar, '.');
        }

        public Filename(String filename, char sep, char ext) {
            fullPath = filename;
            pathSeparator = sep;
            extensionSeparator = ext;
        }

        public String getExtension() {
            int dot = fullPath.lastIndexOf(extensionSeparator);
            String ext = "";
            // A dot only counts if it lies after the last separator and is not the final
            // character. Both "/a.b/c" and "file." give "".
            if (dot > fullPath.lastIndexOf(pathSeparator) && (dot + 1) < fullPath.length()) {
                ext = fullPath.substring(dot + 1);
            }
            return ext;
        }

        public String getFilename() {
            int dot = fullPath.lastIndexOf(extensionSeparator);
            int sep = fullPath.lastIndexOf(pathSeparator);
            String result = "";
            // Unlike getExtension, this still cuts off a trailing dot, so "file." gives "file".
            if (dot > sep) {
                result = fullPath.substring(sep + 1, dot);
            } else {
                result = fullPath.substring(sep + 1);
            }
            return result;
        }

        public String getPath() {
            int sep = fullPath.lastIndexOf(pathSeparator);
            String path;
            // A bare name reports "." as its path. A name directly under the root, like "/b.txt",
            // reports "".
            if (sep == -1) {
                path = ".";
            } else {
                path = fullPath.substring(0, sep);
            }
            return path;
        }

        public String getFilenameWithExt() {
            return getFilename() + extensionSeparator + getExtension();
        }
    }



    /**
     * Returns the home folder of the current user.
     * @return home folder
     */
    public static String getFolderHome() {
        String folder;
        String home = System.getProperty("user.home");

        // Windows and Mac use user.home. Other systems ask FileSystemView, whose answer can differ
        // from user.home.
        if (isWindows()) {
            folder = home;
        } else if (isMac()) {
            folder = System.getProperty("user.home");
        } else {
            // unix
            folder = filesys.getHomeDirectory().getPath();
        }

        return folder;
    }

    /**
     * Returns the desktop folder of the current user.
     * @return Desktop folder
     */
    public static String getFolderDesktop() {
        String folder;

        // Windows reads the per-user Shell Folders registry key. Systems other than Windows and
        // Mac fall back to the home folder itself.
        if (isWindows()) {
            folder = WinRegistrySimple.readRegistry("HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders", "Desktop");
        } else if (isMac()) {
            folder = getFolderHome() + "/" + "Desktop";
        } else {
            // unix
            folder = getFolderHome();
        }

        return folder;
    }

    /**
     * Returns the "my documents" folder of the current user.
     * @return my documents folder
     */
    public static String getFolderMyDocuments() {
        String folder;

        // Same lookup as the desktop folder, with the "Personal" value. Unix falls back to the
        // home folder.
        if (isWindows()) {
            folder = WinRegistrySimple.readRegistry("HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders", "Personal");
        } else if (isMac()) {
            folder = getFolderHome() + "/" + "Documents";
        } else {
            // unix
            folder = getFolderHome();
        }

        return folder;
    }

    /**
     * Returns a registry value.
     * Returned value is an empty string if nothing was found or a problem occurred.
     * @param location e.g. WinRegistry.HKEY_LOCAL_MACHINE
     * @param key e.g. "HARDWARE\\DESCRIPTION\\System\\CentralProcessor\\0"
     * @param name e.g. "ProcessorNameString"
     * @param wow registry view flag, 0 for the default view
     * @return value
     */
    public static String getWinRegistryValue(int location, String key, String name, int wow)  {
        String value = "";
        try {
            // Any exception ends in the empty string, so callers cannot tell a missing value from
            // a failed read.
            value = WinRegistry.readString(location, key, name, wow);
        } catch (Exception e) {
            // ignore, an empty value is returned
        }
        return value;
    }

    /**
     * Returns a registry value using the default registry view.
     * Returned value is an empty string if nothing was found or a problem occurred.
     * @param location e.g. WinRegistry.HKEY_LOCAL_MACHINE
     * @param key e.g. "HARDWARE\\DESCRIPTION\\System\\CentralProcessor\\0"
     * @param name e.g. "ProcessorNameString"
     * @return value
     */
    public static String getWinRegistryValue(int location, String key, String name)  {
        return getWinRegistryValue(location, key, name, 0);
    }



    public static String getFolderSystemTemp() {
        return System.getProperty("java.io.tmpdir");
    }

    public static String getFolderAppDataLocal() {

        String folder = "";

        // If LOCALAPPDATA is unset, getenv returns null and that null is returned instead of the
        // empty default.
        if (isWindows()) {
            folder = System.getenv("LOCALAPPDATA");
        } else if (isMac()) {
            // Mac and other systems have no separate local folder here and use the JVM temp
            // directory.
            folder = getFolderSystemTemp();
        } else {
            folder = getFolderSystemTemp();
        }

        return folder;

    }

    public static String getFolderAppDataRoaming() {

        String folder = "";

        // If APPDATA is unset the result is null. On Unix this ends up as the home folder, by way
        // of getFolderMyDocuments.
        if (isWindows()) {
            folder = System.getenv("APPDATA");
        } else if (isMac()) {
            folder = getFolderHome();
            folder = folder + "/Library/Application Support";
        } else {
            // unix
            folder = getFolderMyDocuments();
        }

        return folder;

    }

    public static String getFolderMyPictures() {
        String folder;

        // Same lookup as the desktop folder, with the "My Pictures" value.
        if (isWindows()) {
            folder = WinRegistrySimple.readRegistry("HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders", "My Pictures");
        } else if (isMac()) {
            folder = getFolderHome() + "/" + "Pictures";
        } else {
            // unix
            folder = getFolderHome();
        }

        return folder;
    }

    public static String getPartitionFirst() {
        String folder;
        folder = getFolderHome();
        // The home folder is returned only when no file system roots are reported.
        Vector<File> parts = getRootPartitions();
        if (!parts.isEmpty()) {
            folder = parts.firstElement().getPath();
        }
        return folder;
    }


    /**
     * Returns true if a Windows OS is detected.
     * @return true if Windows
     */
    public static boolean isWindows() {
        return (OSname.indexOf("win") >= 0);
    }

    public static boolean isWin64() {
        boolean isWin64bit;
        isWin64bit = false;
        if (isWindows()) {
            // Either variable being set counts as 64-bit Windows. Their values are not examined.
            String filesX86 = System.getenv("ProgramFiles(X86)");
            String filesWow = System.getenv("ProgramW6432");
            if (filesX86 != null || filesWow != null) {
                isWin64bit = true;
            }
        }
        return isWin64bit;
    }

    /**
     * Returns true if a Mac OS is detected.
     * @return true if Mac OS
     */
    public static boolean isMac() {
        return (OSname.indexOf("mac") >= 0);
    }


    /**
     * Returns true if a Linux or UNIX OS is detected.
     * @return true if Linux or UNIX OS
     */
    public static boolean isUnix() {
        return (OSname.indexOf("nix") >= 0 || OSname.indexOf("nux") >= 0 || OSname.indexOf("aix") >= 0);
    }

    /**
     * Returns true if a OpenSolaris or Solaris OS is detected.
     * @return true if OpenSolaris or Solaris OS
     */
    public static boolean isSolaris() {
        return (OSname.indexOf("sunos") >= 0);
    }

    /**
     * Checks if the current OS is 64 bit.
     * @return true if 64bit OS, false if 32 bit OS or null if something went wrong.
     */
    public static Boolean isOS64() {

        Boolean isSystem64;
        String arch = getArchitecture();
        // Stays null for any architecture name not listed below, e.g. "aarch64", so callers must
        // handle null.
        isSystem64 = null;

        if (isWindows()) {
            isSystem64 = isWin64();
        } else {
            if ("x86_64".equals(arch) || "amd64".equals(arch)) {
                // Linux
                isSystem64 = true;
            } else if ("x86".equals(arch)) {
                // Linux
                isSystem64 = false;
            }
        }

        return isSystem64;
    }

    /**
     * Returns a String about the current OS Architecture Type (32/64bit).
     * @return "32bit", "64bit" or "unknown"
     */
    public static String getOSArchType() {
        Boolean isSystem64 = isOS64();
        String txt = "unknown";
        if (isSystem64 != null) {
            txt = isSystem64 ? "64bit" : "32bit";
        }
        return txt;
    }

    public static String getOSVersion() {
        return System.getProperty("os.version");
    }

    /**
     * Returns the operating system architecture.
     * @return Operating system architecture
     */
    public static String getArchitecture() {
        return System.getProperty("os.arch");
    }

    /**
     * Returns a name of OS and its version, e.g. win10
     * @return name of OS and its version
     */
    public static String getSystemNameVersion() {

        String system = "undefined";

        String systemversion = System.getProperty("os.version");
        String osName = System.getProperty("os.name").toLowerCase();

        if (osName.startsWith("windows")) {
            // The raw version is appended, so os.version "10.0" gives "win10.0". Systems other
            // than Windows and Mac give "undefined".
            system = "win" + systemversion;
        } else if (osName.startsWith("mac")) {
            system = "mac" + systemversion;
        }

        return system;
    }

    /**
     * Returns the system info (OS, java version, cpu cores) as a String, e.g.
     * "win10 / amd64 / 48c / OS 64bit / java64 / Java 1.8.0_151 / Java HotSpot(TM) 64-Bit Server VM".
     * @return system info
     */
    public static String getSystemInfo() {

        return OSUtilities.getSystemNameVersion() + " / " +
                OSUtilities.getArchitecture() + " / " +
                OSUtilities.getNoOfCpuCoresLogical() + "c / " +
                "OS " + OSUtilities.getOSArchType() + " / " +
                OSUtilities.getJavaArchType() + " / " +
                "Java " + OSUtilities.getJavaVersion() + " / " +
                OSUtilities.getJavaArchitecture();

    }

    /**
     * Returns the system version.
     * @return system version
     */
    public static String getSystemVersion() {
        return OSversion;
    }

    /**
     * Returns java version.
     * @return java version
     */
    public static String getJavaVersion() {
        return System.getProperty("java.version");
    }


    /**
     * Returns Windows 64 bit JavaHome folder registry path for a given java version, e.g. 1.8.
     * @param javaVersion Java version, speciedied as e.g. 1.8 or 1.9 (not as 1.9.0 or 1.8.0)
     * @return JavaHome folder or empty String
     */
    private static String getWinJava64Home(String javaVersion) {

        // Callers treat both null and empty results as not found.
        return WinRegistrySimple.readRegistry("HKLM\\SOFTWARE\\JavaSoft\\Java Runtime Environment\\" + javaVersion, "JavaHome");
    }

    /**
     * Returns Windows 64 bit JavaHome folder registry path.
     * Checks for Java 1.8, 1.9, 1.10 and 1.11 in this order.
     * TODO: change return into java.nio.file.Path
     * @return JavaHome folder or empty String
     */
    private static String getWinJava64Home() {

        String folder = "";

        // Versions are tried oldest first, so 1.8 wins when several are registered. Nothing beyond
        // 1.11 is looked up.
        folder = getWinJava64Home("1.8");
        if (folder == null || "".equals(folder)) {
            folder = getWinJava64Home("1.9");
            if (folder == null || "".equals(folder)) {
                folder = getWinJava64Home("1.10");
                if (folder == null || "".equals(folder)) {
                    folder = getWinJava64Home("1.11");
                }
            }
        }

        return folder;
    }

    /**
     * Returns the java 64 bit executable for Windows, Mac and others.
     * If no Java path has been found by OSUtilities.getWinJava64Home() the java command stays unchanged.
     * Uses getWinJava64Home for windows or /Library/Internet Plug-Ins/JavaAppletPlugin.plugin/Contents/Home/bin/java for Mac.
     * Java versions 1.8 to 1.11 are checked for Windows.
     * TODO: change return into java.nio.file.Path
     * @param javaType e.g. java or javaw
     * @return javaType
     */
    public static String getSystemJavaExecutable(String javaType) {

        String executable = javaType;

        // Only 64-bit Windows consults the registry. 32-bit Windows and Unix return javaType
        // unchanged and rely on the PATH lookup.
        if (isWin64()) {
            String folder = getWinJava64Home();
            if (folder != null && !"".equals(folder)) {
                executable = folder + "\\" + "bin" + "\\" + javaType;
            }
        } else if (isMac()) {
            // This fixed path always ends in "java", whatever javaType was passed.
            executable = "/Library/Internet Plug-Ins/JavaAppletPlugin.plugin/Contents/Home/bin/java";
        }

        return executable;
    }


    /**
     * Checks if 64 bit Java has been found, by looking for its home dir.
     * Uses OSUtilities.getWinJava64Home if it is a Windows OS.
     * @return true if registry entry for JavaHome was found
     */
    public static boolean hasFoundJava64Home() {

        boolean res = false;

        if (isWin64()) {
            String folder = getWinJava64Home();
            if (folder != null && !"".equals(folder)) {
                res = true;
            }
        }

        return res;
    }



    /**
     * Creates a Vector of File from root to partitions.
     * @return Vector of partition root
     */
    public static Vector<File> getRootPartitions() {
        // Roots are listed only once, so drives attached later are not seen. Every caller gets
        // this same Vector instance.
        if (partitions == null) {
            partitions = new Vector<File>();
            File[] rootlist = File.listRoots();
            for (int index = 0; index < rootlist.length; ++index) {
                partitions.addElement(rootlist[index]);
            }
        }
        return partitions;
    }


    /**
     * Returns the folder from where the current jar is running.
     * Uses the location of this class, the jar file's folder or the classes folder.
     * @return Folder of running jar
     */
    public static String getFolderOfRunningJar() {
        String folder = "";
        // Strips the last path segment, e.g. "/C:/app/lib/tool.jar" becomes "/C:/app/lib/". A
        // classes folder already ends in "/" and stays as it is. URL escapes such as %20 are
        // decoded.
        try { folder =  URLDecoder.decode(OSUtilities.class.getProtectionDomain().getCodeSource().getLocation().getPath().replaceFirst("[^/]*$", ""), "UTF-8"); } catch (UnsupportedEncodingException e) { }

        // drop the leading "/" of the URL path on Windows
        if (isWindows()) {
            folder = folder.substring(1);
        }
        return folder;
    }

    /**
     * Returns the currect working directory.
     * @return current working directory
     */
    public static File getFolderCurrentWorking() {
        // The empty relative path resolves against user.dir.
        return new File("").getAbsoluteFile();
    }

    /**
     * Reads, creates, writes and deletes Windows registry entries as a test.
     */
    private static void readWriteWinRegistryTest() {

        String productName = "";

        if (isWindows()) {

            productName = Advapi32Util.registryGetStringValue(
                    WinReg.HKEY_LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "ProductName");

            log.trace("Product Name: " + productName);

            int timeout = Advapi32Util.registryGetIntValue(
                    WinReg.HKEY_LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\Windows",
                    "ShutdownWarningDialogTimeout");

            log.trace("Shutdown Warning Dialog Timeout: %d (%d as unsigned long)\n",
                timeout, timeout & 0xFFFFFFFFL);

            boolean b = Advapi32Util.registryCreateKey(
                    WinReg.HKEY_CURRENT_USER, "SOFTWARE\\StackOverflow");

            log.trace("registryCreateKey = " + b);

            Advapi32Util.registrySetStringValue(WinReg.HKEY_CURRENT_USER,
                    "SOFTWARE\\StackOverflow", "url", "http://stackoverflow.com/a/6287763/277307");

            Advapi32Util.registryDeleteKey(
                    WinReg.HKEY_CURRENT_USER, "SOFTWARE\\StackOverflow");

        }

    }


    public static String checkFilepath(String path, int lengthMax) {

        String result = "";

        // The input is truncated to lengthMax before filtering, so the result can be shorter, e.g.
        // ("a/b:c.txt", 5) gives "abc".
        int len = (path.length() > lengthMax) ? lengthMax : path.length();

        for (int i=0;i<len;i++) {
            // Only ASCII letters and digits plus - . ( ) space , and _ are kept. Path separators
            // are dropped as well, so the result is a single name.
            if (( path.charAt(i) >= 97 && path.charAt(i) <= 122 ) ||
                    ( path.charAt(i) >= 65 && path.charAt(i) <= 90 ) ||
                    ( path.charAt(i) >= 48 && path.charAt(i) <= 57 )
                    || path.charAt(i) == 45 // -
                    || path.charAt(i) == 46 // .
                    || path.charAt(i) == 40 // (
                    || path.charAt(i) == 41 // )
                    || path.charAt(i) == 32 // Space
                    || path.charAt(i) == 44 // ,
                    || path.charAt(i) == 95 // _
            ){
                result += path.charAt(i);
            }
        }

        if (result.isEmpty()) {
            // Guarantees a non-empty name, including when lengthMax is zero or less.
            result = "noname";
        }

        return result;
    }



    /*
     * Gets the path / filename from filename and suffix. Example:
     * path = "/some/middle/folder"
     * filename = "someName"
     * suffix = "new_with_good_profile"
     * This should be returned: "/some/middle/folder/someName.new_with_good_profile.jpg"
     */
    public String addFilenameSuffix(String filename, String suffix) {

        String newname = filename;

        if (!"".equals(filename)) {

            Filename newfilename = new Filename(newname, File.separatorChar, '.');
            String ext = newfilename.getExtension();
            String fileonly = newfilename.getFilename();
            String path = newfilename.getPath();

            String suffixadd = ("".equals(suffix) ? "" : ".") + suffix;

            newname = fileonly + suffixadd + "." + ext;
            // getPath reports "." for a bare name and "" for a root-level one, and neither gets a
            // folder prefix. For example, "b.jpg" with suffix "x" gives "b.x.jpg".
            if (!"".equals(path) && !".".equals(path)) {
                newname = path + File.separator + newname;
            }
        }
        return newname;
    }



    public static String addFileExtension(String filename, String ext) {


        String filenew = filename;
        // This is where a ".ext" ending would start. For example, "photo.JPG" with "jpg" gives
        // 9-3-1=5, which selects ".JPG".
        int substrStart = filename.length() - ext.length() - 1;

        // The comparison ignores case, so "photo.JPG" stays unchanged. Names shorter than the
        // ending always get it appended.
        if (substrStart < 0 || ! filename.substring(substrStart).toLowerCase().equals("." + ext.toLowerCase())) {
            filenew += "." + ext;
        }

        return filenew;
    }



    public static File fileCheckNonExistence(File file) {
        return fileCheckNonExistence(file.getPath());
    }



    public static File fileCheckNonExistence(String filename) {

        File resultfile = new File(filename);
        Filename filen = new Filename(filename, File.separatorChar, '.');


        // Incremented before first use, so the first alternative ends in -2: "/tmp/a.txt" becomes
        // "/tmp/a-2.txt", then "/tmp/a-3.txt".
        int count = 1;

        while (resultfile.exists()) {

            count++;
            String ext = filen.getExtension();
            String path = filen.getPath();

            // The parts always come from the original name, so numbers replace each other instead
            // of stacking. A bare name gets "." as its folder prefix.
            resultfile = new File(path + File.separator + filen.getFilename() + "-" + count + (("".equals(ext)) ? "" : "." + ext) );
        }

        return resultfile;
    }

    public static String logMemoryStats() {
        int mb = 1024 * 1024;

        //Getting the runtime reference from system
        Runtime runtime = Runtime.getRuntime();

        // -1 marks an unknown value. Integer division turns it into "0 mb" in the returned text.
        long physicalMemorySize = -1;
        long freePhysicalMemory = -1;

        try {
            // The cast needs the com.sun.management extension. Any failure here leaves both values
            // at -1.
            com.sun.management.OperatingSystemMXBean os =
                    (com.sun.management.OperatingSystemMXBean) ManagementFactory
                            .getOperatingSystemMXBean();
            physicalMemorySize = os.getTotalPhysicalMemorySize();
            freePhysicalMemory = os.getFreePhysicalMemorySize();
        } catch (Exception e) {
            // ignore
        }

        return "VM-mem " +
                "max = " + (runtime.maxMemory() / mb) + " mb; " +
                "total = " + (runtime.totalMemory() / mb) + " mb; " +
                "used = " + ((runtime.totalMemory() - runtime.freeMemory()) / mb) + " mb; " +
                "free = " + (runtime.freeMemory() / mb) + " mb; " +
                "Sys-mem " +
                "max = " + (physicalMemorySize / mb) + " mb; " +
                "free = " + (freePhysicalMemory / mb) + " mb";
    }

    /**
     * Get the VM max memory in MB.
     * Corresponds to Runtime.getRuntime().maxMemory()
     * @return Max memory in MB
     */
    public static long getVmMaxMemoryMb() {
        Runtime runtime = Runtime.getRuntime();
        return (runtime.maxMemory() / (1024 * 1024));
    }

    /**
     * Returns the total physical memory on the system in MB.
     * @return total physical memory in MB
     */
    public static long getPhysicalMemorySizeMb() {
        // Unlike logMemoryStats, this method does not catch a failing cast.
        com.sun.management.OperatingSystemMXBean os =
                (com.sun.management.OperatingSystemMXBean) ManagementFactory
                        .getOperatingSystemMXBean();
        long memorySize = os.getTotalPhysicalMemorySize();
        return (memorySize / (1024 * 1024));
    }



    public static String getJavaArchType() {
        String vmarch = System.getProperty("java.vm.name");
        String sunarch = System.getProperty("sun.arch.data.model");
        // Anything not detected as 64-bit counts as java32, including a missing vm name.
        // sun.arch.data.model is only consulted when the vm name exists.
        String arch = "java32";
        if (vmarch != null) {
            // Normalises names such as "Java HotSpot(TM) 64-Bit Server VM" to
            // "javahotspot(tm)64bitservervm" so that "64bit" can be found.
            vmarch = vmarch.toLowerCase().replace(" ", "").replace("-", "");
            if (vmarch.contains("64bit") || "64".equals(sunarch)) {
                arch = "java64";
            }
        }
        return arch;
    }

    public static String getJavaArchitecture() {
        return System.getProperty("java.vm.name");
    }


    public static boolean isJava64() {
        return ("java64".equals(getJavaArchType()));
    }

    public static boolean isJava32() {
        return ("java32".equals(getJavaArchType()));
    }


    /*
     * Returns the number of logical processors available to the VM, at least 1.
     */
    public static int getNoOfCpuCoresLogical() {

        int cores = Runtime.getRuntime().availableProcessors();

        cores = (cores < 1) ? 1 : cores;

        return cores;
    }

    public static void logDiskSpace(File f) {
        logDiskSpace(f, true);
    }

    public static void warnDiskSpace(File f) {
        logDiskSpace(f, false);
    }



    private static void logDiskSpace(File f, boolean showOkMsg) {

        // Sizes are truncated to whole megabytes.
        long freeMb = f.getFreeSpace() / (1024*1024);
        long totalMb = f.getTotalSpace() / (1024*1024);
        String info = freeMb + " / " + totalMb + " MB";
        String file = f.toPath().toString();

        // A path that names no partition reports 0 total space. It is logged as a wrong value
        // rather than as low space.
        if (totalMb <= 0) {
            log.info("Disk space check: wrong totalMb value found: " + info + " for " + file);
        } else if (freeMb < limitMbError) {
            log.error("Very low free disk space " + info + " for " + file);
        } else if (freeMb < limitMbWarn) {
            log.warn("Low free disk space " + info + " for " + file);
        } else if (showOkMsg) {
            log.info("Disk space OK  " + info + " for " + file);
        }
    }


    public static boolean hasLowDiskSpaceWarn(File f) {
        return hasLowDiskSpace(f, limitMbWarn);
    }

    public static boolean hasLowDiskSpaceError(File f) {
        return hasLowDiskSpace(f, limitMbError);
    }

    public static boolean hasLowDiskSpace(File f, long limitMb) {

        // A path that names no partition reports 0 free space and therefore counts as low.
        long freeMb = f.getFreeSpace() / (1024*1024);
        boolean result = false;

        if (freeMb < limitMb) {
            result = true;
        }

        return result;
    }

    public static long getFolderSize(File dir) {
        long length = 0;
        // Null or non-directory input gives 0, so passing a plain file does not return its length.
        // Folders whose listFiles returns null also add 0.
        if (dir != null) {
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file != null) {
                            if (file.isFile())
                                length += file.length();
                            else
                                length += getFolderSize(file);
                        }
                    }
                }
            }
        }
        return length;
    }


    public static boolean setTaskbarIconAndTxt(File iconfile, String txt) {

        boolean res = false;

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // getImage does not load or check the file at this point. Existence is tested below.
        Image image = toolkit.getImage(iconfile.getPath());

        // The result is true only when the icon image was set. Whether the badge text was applied
        // does not affect it.
        if (Taskbar.isTaskbarSupported() && iconfile.exists()) {
            Taskbar taskbar = Taskbar.getTaskbar();
            if (taskbar.isSupported(Taskbar.Feature.ICON_IMAGE)) {
                taskbar.setIconImage(image);
                res = true;
            }
            if (txt != null && taskbar.isSupported(Taskbar.Feature.ICON_BADGE_TEXT)) {
                taskbar.setIconBadge(txt);
            }
        }

        return res;
    }





}
