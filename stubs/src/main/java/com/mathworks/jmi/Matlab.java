/*
 * Stand-in for the host engine's Java bridge (com.mathworks.jmi.Matlab), only the members the
 * diff/merge link server calls. The host's root folder is the system property host.root (default:
 * the working folder); the host quits when this JVM exits.
 */
package com.mathworks.jmi;

public class Matlab {
    private Matlab() {
    }

    public static String matlabRoot() {
        return System.getProperty("host.root", System.getProperty("user.dir"));
    }

    public static void registerQuitListener(Runnable listener) {
        Runtime.getRuntime().addShutdownHook(new Thread(listener));
    }
}
