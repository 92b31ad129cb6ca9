package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

/**
 * An interface for collecting various pieces of information about a
 * command so it can be displayed to the user.
 */
public interface DisplayableResults extends MDCSCommandResults {
    /**
     * Get the command output that has been formated to be displayed
     * to the user.
     */
    public String getOutputForDisplay();

    /**
     * Get a collection of warnings and notes about problems that
     * occurred.
     */
    public WarningAndNoteInfo getWarnings();

    /**
     * Get a short description about what happened that can be
     * displayed to the user.
     */
    public String getPostRunDescription();
}
