package com.np.ImageUploader.core;

import com.renrolor.libraries.JarExecutor;
import com.renrolor.libraries.OSUtilities;
import com.renrolor.libraries.PropertyFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Starts the application jar in a new jvm with suitable java arguments.
 * 
 */
public class NpImageUploaderStarter
{
	/**
	 * Properties from the file app.properties which is located in the same dir
	 * as the jar archive.<br>
	 * <br>
	 * Application settings.<br>
	 * <ul>
	 * <li>runmode: see {@link #getRunMode()}</li>
	 * </ul>
	 */
	public static Properties prop = new Properties();

	/**
	 * Log4j logger.
	 */
	private static Logger log = LogManager.getLogger();

	/**
	 * Application starter properties (read-only).
	 *
	 * @return
	 *         <ul>
	 *         <li>true=file could be loaded</li>
	 *         <li>false=exception on loading</li>
	 *         </ul>
	 */
	public static boolean loadIni()
	{
		boolean result = false;

		try
		{
			/*
			 * Load app properties from file.
			 */
			prop = PropertyFile.loadPropertyFile("app.properties");
			result = true;
		}
		catch(IOException e)
		{
			log.fatal("ERROR: Cannot open file app.properties\n", e);
		}

		return result;
	}

	/**
	 * See application starter property "runmode".
	 *
	 * @return Run mode, "prod" if not set.
	 */
	public static String getRunMode()
	{
		String runmode = prop.getProperty("runmode");
		if(runmode == null)
			runmode = "prod";
		if("".equals(runmode))
			runmode = "prod";
		return runmode;
	}

	/**
	 * @return true if the run mode is "dev8".
	 */
	public static boolean isDevMode()
	{
		boolean result = "dev8".equals(getRunMode());
		return result;
	}

	/**
	 * @return Size of maximum heap size. More memory size than that is not
	 *         assigned to the heap.<br>
	 *         -1 = {@link OSUtilities#getPhysicalMemorySizeMb()} < 4000
	 */
	private static long calcMaxHeapSizeMb()
	{
		/* We do not know how much memory the system will have for us. */
		long maxPhysMemMb = OSUtilities.getPhysicalMemorySizeMb();
		/* Keep 1 gb memory for other programs. */
		long heapSizeMb = -1;
		// Leaves 1024 MB for other programs, e.g. 8192 MB physical gives 7168 MB. Below 4000 MB
		// the result is -1.
		if(maxPhysMemMb >= 4000)
			heapSizeMb = maxPhysMemMb - 1024;
		log.trace("Heap size = " + heapSizeMb + " / " + maxPhysMemMb + " mb");
		return heapSizeMb;
	}

	/**
	 * Create all needed java execution arguments like -Xmx.
	 *
	 * @return Additional arguments (not the main jar arguments which are added
	 *         separately) as String list.
	 */
	public static ArrayList<String> createJavaArguments()
	{
		ArrayList<String> args = new ArrayList<>();

		/*
		 * Enable memory option only if the java usable is a 64-bit version or if
		 * it is the 32-bit version but a 64-bit java home was found.
		 */
		boolean addMemOptions = false;
		// The later check heapMb > 1000 only filters out the -1 case, since any machine with at
		// least 4000 MB gives at least 2976 MB. Machines with less memory get no -Xmx.
		if(OSUtilities.isJava64()
			|| (OSUtilities.isJava32() && OSUtilities.hasFoundJava64Home()))
		{
			addMemOptions = true;
		}

		/* Calculate max. heap size in MB. Can be <= 0. */
		long heapMb = calcMaxHeapSizeMb();

		/*
		 * Assign the heap size only if it is more than 1000 mb.
		 */
		if(addMemOptions && heapMb > 1000)
			args.add("-Xmx" + heapMb + "m");

		return args;
	}

	/**
	 * @return Path to the system java executable.
	 */
	public static String getJavaExecutable()
	{
		return OSUtilities.getSystemJavaExecutable("java");
	}

	/**
	 * Main method for starting the app.
	 *
	 * @param args
	 *            Command line arguments. Not used.
	 */
	public static void main(String[] args)
	{
		try
		{
			File cwd = new File(".");
			log.trace("Current dir = " + cwd.getCanonicalPath());

			// The result is ignored. If loading fails, prop is empty and the run mode is "prod".
			loadIni();

			if(isDevMode())
			{
				/*
				 * Switch working dir in debug mode from eclipse project folder
				 * to winonly extract folder.
				 */
				cwd = new File("./release/current/winonly");
				// Only this File object changes, not the process working directory. It is used
				// only to build the bundled java path below.
				log.trace("Switching cwd to " + cwd.getCanonicalPath());
			}

			/*
			 * Use custom logo for taskbar.
			 */
			File file = new File("logo.png");
			if(!OSUtilities.setTaskbarIconAndTxt(file, null))
				log.info(
					"Taskbar: Could not set custom icon and " + "badge text");

			/*
			 * Assume a general run from dev mode from eclipse but that the start
			 * was done in the debug release folder.
			 */
			String jarFilePath = "npoffapp.jar";
			// In dev mode the jar is also looked for in the release base folder when it is not in
			// the current folder.
			if(isDevMode() && !(new File(jarFilePath).exists()))
			{
				jarFilePath = "release" + File.separator + "current"
					+ File.separator + "base" + File.separator + jarFilePath;
				log.trace("DEV MODE & npoffapp.jar not found in current folder "
					+ "=> switch jarFilePath to " + jarFilePath);
			}
			// A missing jar ends the start here. The outer catch only logs it.
			if(!(new File(jarFilePath).exists()))
				throw new Exception(
					"jar file '" + jarFilePath + "' not found -> stopping");

			JarExecutor exec = new JarExecutor();
			String executable = "java";
			String executableFallback = executable;
			// Built with backslashes. On Mac they are replaced by slashes, and on other systems
			// that are not Windows this path is dropped for plain "java".
			String executableInstalled = cwd.getCanonicalPath() + "\\ext\\jlib\\";
			/*
			 * The installer also installs the java bin program, therefore use
			 * that version for execution instead of the system default java
			 * interpreter.
			 */
			String exeFilename = "java";
			/*
			 * Add correct java home dir name of mac.
			 */
			if(OSUtilities.isMac())
			{
				// Gives e.g. "<cwd>/ext/jlib/jr6/Contents/Home/bin/java".
				executableInstalled += "jr6/Contents/Home/bin/" + exeFilename;
				executableInstalled = executableInstalled.replace("\\", "/");
			}
			else if(OSUtilities.isWindows())
				executableInstalled += "jr" + (OSUtilities.isWin64() ? "6" : "3")
					+ "\\bin\\" + exeFilename + ".exe";
			else
				executableInstalled = executable;
			// executableFallback keeps the plain "java", which is resolved from the system path.
			executable = executableInstalled;

			/*
			 * Optional arguments.
			 */
			List<String> jarArgs = createJavaArguments();

			/*
			 * Main class to start in the new jvm.
			 */
			String className = "com.np.ImageUploader.core.NpImageUploader";

			/*
			 * Try to execute application. Try again with the system java and
			 * without arguments if not enough memory could be allocated.
			 */
			boolean done = false;
			try
			{
				log.trace("exec = " + executable);
				log.trace("arguments = " + jarArgs.toString());
				// The retry below happens only on an OutOfMemoryError in this JVM. Any other
				// failure goes to the outer catch without a second attempt.
				exec.executeJar(executable, jarFilePath, className, jarArgs,
					false);
				done = true;
			}
			catch(OutOfMemoryError e)
			{
				log.error("Out of memory error, starting without mem option",
					e);
				done = false;
			}
			if(!done)
			{
				/*
				 * Try a second time with default jvm arguments.
				 */
				jarArgs = new ArrayList<>();
				log.trace("exec (fallback, no args) = " + executableFallback);
				// The second attempt uses the system java with no -Xmx, so the child JVM runs with
				// its default heap.
				exec.executeJar(executableFallback, jarFilePath, className,
					jarArgs, false);
			}
		}
		catch(Error e)
		{
			/*
			 * Can't do anything if this exception occurs. Just print message and
			 * stop.
			 */
			log.error("Start of the application failed", e);
		}
		catch(Exception e)
		{
			/*
			 * Can't do anything if this exception occurs. Just print message and
			 * stop.
			 */
			log.error("Start of the application failed", e);
		}
	}

}
