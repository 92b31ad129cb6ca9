package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;

/**
 * The <code>CmdWinOutput</code> class represents the ordered output that was produced when
 * executing a command on a lab.  The command-window output is sent to the client as a series of one or more
 * instances of this class.
 */
class CmdWinOutput extends ReturnMessage {
    
    /**
     * Public and returned directly by getStrings, so callers share this array.
     */
    public String[] fWinOutput;

    /**
     * Several instances can carry the same command number when output arrives in parts.
     */
    public CmdWinOutput(String[] winOutput, long command) { 
        super(command);
        fWinOutput = winOutput;
    }

    @Override
    public String toString() {
        return "Command window output for command " + fOriginalSequenceNumber;
    }

    public String[] getStrings()
    {
    	return fWinOutput;
    }
}
