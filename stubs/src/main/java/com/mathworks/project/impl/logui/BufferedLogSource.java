package com.mathworks.project.impl.logui;

import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.api.DeploymentProcessMonitor;
import com.mathworks.project.api.SubProcessType;
import com.mathworks.util.Predicate;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's deployment project framework (BufferedLogSource): keeps the commands,
 * output and errors that the process it is set to reports (those its filter accepts) and writes
 * each to the display it is bound to. Called members only.
 */
public class BufferedLogSource implements DeploymentProcessMonitor {
    private final Predicate<LogMessage> fFilter;
    private final boolean fKeepMessages;
    private final List<LogMessage> fMessages = new ArrayList<LogMessage>();
    private LogDisplay fDisplay;
    private DeploymentProcess fProcess;

    public BufferedLogSource() {
        this(null);
    }

    public BufferedLogSource(Predicate<LogMessage> filter) {
        this(filter, true);
    }

    /** A source that keeps the messages it passes on only when asked (to show them again on a bind). */
    public BufferedLogSource(Predicate<LogMessage> filter, boolean keepMessages) {
        fFilter = filter;
        fKeepMessages = keepMessages;
    }

    /** Shows the kept messages on the display, and each new one as it comes. */
    public synchronized void bind(LogDisplay display) {
        bind(display, true);
    }

    /** Shows each new message on the display; the kept ones first (the display cleared) when asked. */
    public synchronized void bind(LogDisplay display, boolean showKept) {
        fDisplay = display;
        if (showKept) {
            display.clear();
            for (LogMessage message : fMessages) {
                display.write(message);
            }
        }
    }

    public synchronized void unbind() {
        fDisplay = null;
    }

    public synchronized void clear() {
        fMessages.clear();
        if (fDisplay != null) {
            fDisplay.clear();
        }
    }

    /** Listens to the process from now on (and no more to the one before). */
    public void setProcess(DeploymentProcess process) {
        if (fProcess != null) {
            fProcess.removeMonitor(this);
        }
        fProcess = process;
        if (process != null) {
            process.addMonitor(this);
        }
    }

    /** The kept messages' lines, one a line. */
    public synchronized String getPlainText() {
        StringBuilder text = new StringBuilder();
        for (LogMessage message : fMessages) {
            text.append(message.getLine()).append('\n');
        }
        return text.toString();
    }

    private synchronized void add(String line, LogMessageType type) {
        LogMessage message = new LogMessage(line, type);
        if (fFilter != null && !fFilter.accept(message)) {
            return;
        }
        if (fKeepMessages) {
            fMessages.add(message);
        }
        if (fDisplay != null) {
            fDisplay.write(message);
        }
    }

    public void commandStarted(String command) {
        add(command, LogMessageType.COMMAND);
    }

    public void commandOutput(String output) {
        add(output, LogMessageType.OUTPUT);
    }

    public void commandError(String error) {
        add(error, LogMessageType.ERROR);
    }

    public void subProcessStarted(SubProcessType type) {
    }

    public void finished() {
    }

    public void failed() {
    }

    public void canceled() {
    }
}
