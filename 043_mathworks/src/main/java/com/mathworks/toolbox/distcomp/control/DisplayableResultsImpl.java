/*
 * Stores a command's output, warnings and post-run description for display. A null output or
 * description is replaced with an empty string, while the warnings object is kept as given, even
 * if null.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

/**
 * A default implementation of DisplayableResults that can be used as 
 * the return value of MDCSCommands.
 */

public class DisplayableResultsImpl implements DisplayableResults {
    private String fOutput = "";
    private WarningAndNoteInfo fWarnings = null;
    private String fPostRunDescription = "";

    /**
     * ControlStartStopProcess passes a null output here, so its results display an empty string.
     */
    public DisplayableResultsImpl(String output, WarningAndNoteInfo warnings,
                                  String postRunDescription) {
        if (output != null) {
            fOutput = output;
        }
        fWarnings = warnings;
        if (postRunDescription != null) {
            fPostRunDescription = postRunDescription;
        }
    }

    public String getOutputForDisplay() {
        return fOutput;
    }

    public WarningAndNoteInfo getWarnings() {
        return fWarnings;
    }

    public String getPostRunDescription() {
        return fPostRunDescription;
    }
}
