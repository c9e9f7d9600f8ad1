package com.renrolor.libraries;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Starts a class of a jar file in a new Java VM.
 */
public class JarExecutor {

    private static Logger log = LogManager.getLogger();

    /**
     * Seconds to watch the new VM for an early failure, e.g. when it cannot
     * reserve its heap.
     */
    private static final int startupCheckSecs = 3;

    /**
     * Executes "javaExe [jvmArgs] -cp jarPath mainClass".
     * @param javaExe java executable
     * @param jarPath jar file
     * @param mainClass class with the main method
     * @param jvmArgs arguments of the VM, e.g. -Xmx1024m
     * @param waitUntilHasEnded true: wait until the new VM has ended
     * @throws OutOfMemoryError if the new VM ends at once with an error, e.g. as it could not get its heap
     */
    public void executeJar(String javaExe, String jarPath, String mainClass, List<String> jvmArgs,
            boolean waitUntilHasEnded) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        cmd.add(javaExe);
        cmd.addAll(jvmArgs);
        cmd.add("-cp");
        cmd.add(jarPath);
        cmd.add(mainClass);
        log.trace("executeJar: " + cmd);

        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (waitUntilHasEnded) {
            p.waitFor();
        } else if (p.waitFor(startupCheckSecs, TimeUnit.SECONDS) && p.exitValue() != 0) {
            throw new OutOfMemoryError("New VM ended with exit value " + p.exitValue());
        }
    }

}
