package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.LabsCompletionObserver;

/**
 * Holder class for all labs command that has not yet executed.
 *
 */
class PendingCommand {
    /**
     * Both fields are public and mutable. The observer is kept with the command text so the
     * progress monitors tied to that command can be turned off.
     */
    public String fCommand;
    public LabsCompletionObserver fObserver;
    
    /**
     * Creates a holder object for a given command.
     * @param command The command that is to be run on the labs.
     * @param observer The observer that should be used to turn off any progress monitors.
     */
    public PendingCommand(String command, LabsCompletionObserver observer) {
        fCommand = command;
        fObserver = observer;
    }
}
