package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;

/**
 * Class that contains the commands to be executed along with the observer to
 * give information when the command finished executing on the labs.
 */
class PendingCommand
{
    public String fCommand;                     // Command to be executed
    /**
     * Public mutable fields. The constructor stores both arguments as given.
     */
    public LabsCompletionObserver fObserver;    // Observer of completed returns

    /**
     * Creates a new PendingCommand object.
     */
    public PendingCommand(String command, LabsCompletionObserver observer)
    {
        this.fCommand = command;
        this.fObserver = observer;
    }
}
