package com.mathworks.toolbox.coder.util;

import com.mathworks.util.NativeJava;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Provides mechanism for dumping the current state of all running threads.
 */
public final class ThreadDumper {
    private ThreadDumper() { }

    /**
     * Sets up a timer that will dump all running threads to the standard error stream.
     *
     * @param delay Duration of the timer in seconds
     *
     * @return The newly started timer
     */
    public static Timer setThreadDumpTimer(final int delay) {
        return setThreadDumpTimer(delay, null);
    }

    /**
     * Sets up a timer that will dump all running threads to a given file.
     *
     * @param delay Duration of the timer in seconds
     * @param path Path to the dump output file (relative paths are resolved against the current
     *        directory), or {@code null} to output to standard error
     *
     * @return The newly started timer
     */
    public static Timer setThreadDumpTimer(final int delay, final String path) {
        final File dumpFile = path == null ? null : resolve(path);
        // Daemon thread, so the timer never keeps the JVM alive; if the JVM exits first, no dump
        // is written.
        final Timer timer = new Timer("ThreadDumper", true);
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    dump(dumpFile);
                } catch (final IOException ioe) {
                    // Reported rather than rethrown, since an exception would end the timer
                    // thread.
                    ioe.printStackTrace();
                }
            }
        };
        // Seconds to milliseconds in int arithmetic. Above 2147483 seconds this overflows to a
        // negative value, and Timer.schedule rejects negative delays with
        // IllegalArgumentException.
        timer.schedule(task, delay * 1000);
        return timer;
    }

    /**
     * Dumps all running threads to the given file.
     *
     * @param file The output file for the dump, or {@code null} to output to standard error
     * @throws IOException
     */
    public static void dump(final File file) throws IOException {
        // FileWriter truncates an existing file.
        final PrintWriter out = file == null ? new PrintWriter(System.err) : new PrintWriter(new FileWriter(file));
        for (final Map.Entry<Thread, StackTraceElement[]> info : Thread.getAllStackTraces().entrySet()) {
            out.println(info.getKey() + " " + info.getKey().getState());
            for (final StackTraceElement element : info.getValue()) {
                out.println("\t" + element);
            }
            out.println();
        }
        out.flush();
        // Standard error is only flushed, never closed, so it stays usable afterwards.
        if (file != null) {
            out.close();
        }
    }

    /**
     * Resolves a path to an actual {@code File} object, relative to the
     * current directory, if needed.
     *
     * @param path The path to resolve
     *
     * @return The resolved file
     */
    private static File resolve(final String path) {
        final File file = new File(path);
        // Resolved when the timer is set, not when it fires, against NativeJava's current
        // directory.
        return file.isAbsolute() ? file : new File(NativeJava.getCurrentDirectory(), path);
    }
}
