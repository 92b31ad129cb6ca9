/*
 * Runs the Unix uptime command each time the task fires and logs its first output line at level
 * FOUR, logging any failure at level TWO instead. Each run starts a new process, waits for it to
 * exit, reads one line, then closes all three process streams.
 */
package com.mathworks.toolbox.distcomp.test;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.util.PlatformInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.TimerTask;

public class LoadTester extends TimerTask {

    private final String sLogString = "uptime log"; 
    /**
     * {@inheritDoc}
     */
    public void run() {

        /*
         * The load test is only run on Unix.
         */
        if (PlatformInfo.isUnix()) {
            ProcessBuilder builder = new ProcessBuilder("uptime");
            // Merging stderr into stdout means an error message from uptime is the line that gets
            // logged.
            builder.redirectErrorStream(true);
            try {
                Process process = builder.start();
                try {
                    process.waitFor(); 
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    try {
                        // Only the first line is read; if uptime printed nothing, readLine returns
                        // null and "null" is logged.
                        PackageInfo.LOGGER.log(DistcompLevel.FOUR, sLogString + "   " + reader.readLine());
                    } finally {
                        reader.close();
                    }
                } finally {
                    // These close even when waiting or reading throws, so each run releases the
                    // process pipes.
                    process.getOutputStream().close();
                    process.getInputStream().close();
                    process.getErrorStream().close();
                }
            } catch (InterruptedException e) {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, sLogString + " InterruptedException", e);            
            } catch (IOException ioe) {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, sLogString + " IOException", ioe);            
            } catch (Throwable t) {
                // Catching every Throwable keeps it from escaping run, which would end the thread
                // of the Timer running this task.
                PackageInfo.LOGGER.log(DistcompLevel.TWO, sLogString + " Throwable", t);            
            }

        }

    }
}
