/*
 * Holds the output of a cluster log command: the raw value shown as output and a localized
 * post-run description. There are two factories, one for a log level, which is rendered as text,
 * and one for a log location; the private constructor leaves no other way to create an instance.
 * getWarnings always returns null.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

public final class ClusterLogsResults implements DisplayableResults {

    private static final long serialVersionUID = 1L;
    private final String fOutput;
    private String fPostDescription;


    public String getOutputForDisplay() {
        return fOutput;
    }

    public WarningAndNoteInfo getWarnings() {
        return null;
    }

    public String getPostRunDescription() {
        return fPostDescription;
    }
    
    public static MDCSCommandResults create(int logLevel) {
        // For example, log level 3 gives the output "3", and the description is built from that
        // same number.
        String output = String.valueOf(logLevel);
        return new ClusterLogsResults(output, 
                                      ControlMessage.CurrentLogLevel.createLocalizedMessage(logLevel));
    }

    /**
     * The location may be null when the log directory property is unset, and it is then stored and
     * displayed as the output unchanged.
     */
    public static MDCSCommandResults create(String logLocation) {
        return new ClusterLogsResults(logLocation, 
                                      ControlMessage.CurrentLogLocation.createLocalizedMessage(logLocation));
    }
    
    private ClusterLogsResults(String output, String postDescription) {
        fOutput = output;
        fPostDescription = postDescription;
    }

}
