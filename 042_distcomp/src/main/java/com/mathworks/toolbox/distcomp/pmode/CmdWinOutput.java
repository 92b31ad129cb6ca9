/*
 * Wraps lines of command window text in a return message tagged with a command sequence number;
 * getStrings returns the stored array itself, uncopied.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.DefaultReturnMessage;

class CmdWinOutput extends DefaultReturnMessage {
    public String[] fWinOutput;

    public CmdWinOutput(String[] winOutput, long seqNum) {
        super(seqNum);
        fWinOutput = winOutput;
    }

    @Override
    public String toString() {
        return "Command window output for command " + fOriginalSequenceNumber;
    }

    public String[] getStrings() { return fWinOutput; }
}
