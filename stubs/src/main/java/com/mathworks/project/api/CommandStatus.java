package com.mathworks.project.api;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host's deployment project framework (CommandStatus): what a running command reports. */
public class CommandStatus {
    private final List<String> fOutput = new ArrayList<String>();
    private final List<String> fErrors = new ArrayList<String>();
    private volatile boolean fFinished;
    private volatile boolean fCanceled;
    private volatile CommandExecutionException fFailure;

    public void printOutputLine(String line) {
        fOutput.add(line);
    }

    public void printErrorLine(String line) {
        fErrors.add(line);
    }

    public synchronized void finished() {
        fFinished = true;
        notifyAll();
    }

    /** The command failed: it is finished, and the failure is kept. */
    public synchronized void failed(CommandExecutionException failure) {
        fFailure = failure;
        fFinished = true;
        notifyAll();
    }

    public synchronized void canceled() {
        fCanceled = true;
        fFinished = true;
        notifyAll();
    }

    /** Waits until the command reports its end (a command may run on after its execute returns); true where it
     * failed. */
    synchronized boolean awaitEnd() throws InterruptedException {
        while (!fFinished) {
            wait();
        }
        return fFailure != null;
    }

    public boolean isFinished() {
        return fFinished;
    }

    public boolean isCanceled() {
        return fCanceled;
    }

    public List<String> getOutputLines() {
        return fOutput;
    }

    public List<String> getErrorLines() {
        return fErrors;
    }
}
