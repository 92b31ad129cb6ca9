package com.mathworks.util;

/*
 * Stand-in for the host library's com.mathworks.util.NativeUtil (in no part): the character
 * encoding the engine uses for files, here the JVM's default; the processor count and the CPU's
 * vendor as this machine reports them; the engine's computational thread count, kept here (one per
 * processor until set). Called members only.
 */
public class NativeUtil {

    private NativeUtil() {
    }

    public static String getMatlabCharEncoding() {
        return System.getProperty("file.encoding");
    }

    private static int sComputationalThreads = getNumberOfProcessors();

    public static int getNumberOfProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static int getMaximumComputationalThreadCount() {
        return getNumberOfProcessors();
    }

    public static synchronized int getComputationalThreadCount() {
        return sComputationalThreads;
    }

    public static synchronized void setComputationalThreadCount(int count) {
        sComputationalThreads = count;
    }

    /** The CPU's vendor line of /proc/cpuinfo, or "" where there is none. */
    public static String getCpuId() {
        try {
            for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("/proc/cpuinfo"))) {
                if (line.startsWith("vendor_id")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (java.io.IOException | RuntimeException e) {
            // no such file on this platform
        }
        return "";
    }
}
