/*
 * Copies each byte written to every PrintStream given to the constructor. write spins with
 * Thread.yield while a byte is pending, stores the new one, sets the volatile flag and starts a
 * thread on run, which writes the byte to the streams from last to first and then clears the flag.
 * As write is synchronized and waits on that flag, bytes reach the streams in written order.
 */
package com.mathworks.toolbox.nnet;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

public class SplitStream extends OutputStream implements Runnable {
    private static final char NULL_CHAR = '\0';
    Vector streams;
    Vector waitingThreads;
    volatile int pendingChar;
    private volatile boolean pending;

    public SplitStream(PrintStream stream1) {
        this.streams = new java.util.Vector();
        streams.addElement(stream1);
        this.waitingThreads = new java.util.Vector();
        pendingChar = 0;
    }

    public SplitStream(PrintStream stream1, PrintStream stream2) {
        this.streams = new java.util.Vector();
        streams.addElement(stream1);
        streams.addElement(stream2);
        this.waitingThreads = new java.util.Vector();
        pendingChar = 0;
    }

    public SplitStream(PrintStream stream1, PrintStream stream2, PrintStream stream3) {
        this.streams = new java.util.Vector();
        streams.addElement(stream1);
        streams.addElement(stream2);
        streams.addElement(stream3);
        this.waitingThreads = new java.util.Vector();
        pendingChar = 0;
    }

    public synchronized void write(int b) throws IOException {
        // wait until the previous character has been passed on
        while (pending) {
            try {
                Thread.yield();
            } catch(Exception ee) {
            }
        }
        pendingChar = b;
        pending = true;
        (new Thread(this)).start();
    }

    public void run() {
        for (int i= streams.size() - 1; i >= 0; i--) {
            ((PrintStream) streams.elementAt(i)).write(pendingChar);
        }
        // Reset before pending is cleared, so a waiting write proceeds only after the byte is out.
        pendingChar = NULL_CHAR;
        pending = false;
    }

}
