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

    public void finished() {
        fFinished = true;
    }

    /** The command failed: it is finished, and the failure is kept. */
    public void failed(CommandExecutionException failure) {
        fFailure = failure;
        fFinished = true;
    }

    public void canceled() {
        fCanceled = true;
        fFinished = true;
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
