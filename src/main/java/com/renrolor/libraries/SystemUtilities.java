package com.renrolor.libraries;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Set;
import java.util.Vector;

/**
 * Class for interaction with the OS, e.g. to open a command.
 */
public class SystemUtilities {

    /**
     * These hold the output of the last execWait on this instance. execNoWait leaves them
     * unchanged.
     */
    private String outTxt = "";
    private String errTxt = "";

    /**
     * Executes a given command and waits until the command execution has been finished.
     * Access output from command by getOutputTxt() and getErrorTxt().
     * @param execfile executable file or command
     * @param args arguments to execfile
     * @return exit value
     * @throws IOException e.g. thrown by Java if the command execfile cannot be found
     * @throws InterruptedException thrown if execution was interrupted
     */
    public int execWait(File execfile, String args) throws IOException, InterruptedException {
        return exec(execfile, args, true);
    }

    /**
     * Executes a given command in background and does not wait for execution to finish.
     * Specially useful for long running command, let them run in background.
     * @param execfile executable file or command
     * @param args arguments to execfile
     * @return always 0, as the command is not waited for
     * @throws IOException e.g. thrown by Java if the command execfile cannot be found
     * @throws InterruptedException thrown if execution was interrupted
     */
    public int execNoWait(File execfile, String args) throws IOException, InterruptedException {
        return exec(execfile, args, false);
    }


    private int exec(File execfile, String args, boolean waitUntilHasEnded) throws InterruptedException, IOException {

        String cmd = execfile.getPath();

        // Null or empty args add nothing, so the bare path runs as the command.
        if (args != null & !"".equals(args)) {
            cmd += " " + args;
        }

        Process p = null;

        // On Mac and Unix, bash parses the whole string, so quotes, globs and pipes in args take
        // effect. Elsewhere Runtime.exec splits the string at whitespace.
        if (OSUtilities.isMac() || OSUtilities.isUnix()) {

            String execString[] = new String[3];
            execString[0] = "bash";
            execString[1] = "-c";
            execString[2] = cmd;

            p = Runtime.getRuntime().exec(execString);
        }
        else {
            p = Runtime.getRuntime().exec(cmd);
        }

        // Stays 0 when the call does not wait.
        int exitValue = 0;

        if (waitUntilHasEnded && p != null) {
            // read all outputs before waiting, a full pipe would block the command
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
            BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            outTxt = "";
            errTxt = "";
            String s = null;
            // Stdout is read to its end before stderr. Each line gets a "\n", so non-empty text
            // always ends with a newline.
            while ((s = stdInput.readLine()) != null) { outTxt += s + "\n"; }
            while ((s = stdError.readLine()) != null) { errTxt += s + "\n"; }
            stdInput.close();
            stdError.close();

            exitValue = p.waitFor();
        }

        return exitValue;
    }

    /**
     * Returns the std output text from the last command execution of execWait.
     * @return std output text
     */
    public String getOutputTxt() {
        return outTxt;
    }

    /**
     * Returns the std error text from the last command execution of execWait.
     * @return std error text
     */
    public String getErrorTxt() {
        return errTxt;
    }

    /**
     * Prints thread state to java internal console.
     */
    public static void printThreadState() {

        Thread thread = null;

        Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
        Thread[] threadArray = threadSet.toArray(new Thread[threadSet.size()]);

        Vector<String> output = new Vector<String>();

        for(int i=0;i < threadArray.length;i++){

            thread = threadArray[i];
            String threadName = threadArray[i].getName();
            String status = "unknown";

            // Later checks overwrite earlier ones, so the shown flag is the last true one:
            // interrupted beats daemon, which beats alive.
            if (thread.isAlive()) { status = "isAlive"; }
            if (thread.isDaemon()) { status = "isDaemon"; }
            if (thread.isInterrupted()) { status = "isInterrupted"; }

            status += " / ";

            switch (thread.getState()) {
                case NEW:
                    status += "NEW";
                    break;
                case RUNNABLE:
                    status += "RUNNABLE";
                    break;
                case BLOCKED:
                    status += "BLOCKED";
                    break;
                case WAITING:
                    status += "WAITING";
                    break;
                case TIMED_WAITING:
                    status += "TIMED_WAITING";
                    break;
                case TERMINATED:
                    status += "TERMINATED";
                    break;
                default:
                    break;
            }

            output.add(threadName + " => " + status);

        }

        System.out.println("----" + "thread state" + "----------");

        // A null comparator means natural String order, which sorts the lines by thread name.
        output.sort(null);

        for (String txt :output) {
            System.out.println(txt);
        }
        System.out.println("--------------");
    }

    /**
     * Return the first thread found over all threads with a given thread name.
     * @param threadName thread name to search for
     * @return thread or null if nothing has been found
     */
    public static Thread getThreadByName(String threadName) {

        Thread thread = null;
        // The set holds only threads alive at this moment, in no defined order. With duplicate
        // names, any matching thread may be returned.
        Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
        Thread[] threadArray = threadSet.toArray(new Thread[threadSet.size()]);

        for(int i=0;i < threadArray.length;i++){

            if(threadArray[i].getName().equals(threadName)) {
                thread = threadArray[i];
                break;
            }

        }

        return thread;
    }

    /**
     * Interrupt the first thread found over all threads with a given thread name.
     * @param name name of thread to be interrupted
     */
    public static void threadInterrupt(String name) {

        Thread thr = getThreadByName(name);

        if (thr != null) {
            System.out.println("Interrupting thread " + thr.getName());
            try {
                thr.interrupt();
            } catch (Throwable ex) {}
        }
    }

    /**
     * Interrupt all threads.
     */
    public static void threadInterruptAll() {

        Thread thr;
        Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
        // The snapshot includes the calling thread. It is interrupted too and returns with its
        // interrupt flag set.
        Thread[] threadArray = threadSet.toArray(new Thread[threadSet.size()]);

        for(int i=0;i < threadArray.length;i++){

            thr = threadArray[i];

            System.out.println("Interrupting thread " + thr.getName());
            try {
                thr.interrupt();
            } catch (Throwable ex) {}

        }
    }
}
