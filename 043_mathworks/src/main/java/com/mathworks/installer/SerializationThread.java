package com.mathworks.installer;

/**
 * Writes the installed-file list while the install runs (one at a time).
 */
final class SerializationThread extends Thread {

    private static SerializationThread instance;

    private SerializationThread() {
        super("SerializationThread");
    }

    static synchronized void resetInstance() {
        instance = null;
    }
}
