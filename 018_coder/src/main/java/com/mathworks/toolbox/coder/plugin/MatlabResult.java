/*
 * Mutable holder for a message and an output log; the log is null until setOutputLog is called,
 * and the message can be replaced later.
 */
package com.mathworks.toolbox.coder.plugin;

public class MatlabResult {

    private String fMessage;
    private String fOutputLog;

    public MatlabResult(String fMessage) {
        this.fMessage = fMessage;
    }

    public String getMessage() {
        return fMessage;
    }

    public void setMessage(final String message) {
        this.fMessage = message;
    }

    public String getOutputLog() {
        return fOutputLog;
    }

    public void setOutputLog(String output) {
        this.fOutputLog = output;
    }
}
