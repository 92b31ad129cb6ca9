/*
 * Dispatchable command that calls the MATLAB function distcomp.clearFunction with only the last
 * string of its argument array and asks for no output.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

/**
 * When dispatched, passes the last of its arguments to distcomp.clearFunction in MATLAB.
 */
public class ClearNotificationCommand extends MDispatchableCommand {

    private transient ReturnGroup fReturnGroup;
    private String[] fArgument;

    public ClearNotificationCommand(String[] argument) {
        fArgument = argument;
    }
    
    public void dispatch(ReturnGroup returnGroup, ProcessInstance originLabProcess,
                         Session session) {
        fReturnGroup = returnGroup;
        // Null or empty arguments make dispatch do nothing; for {"a", "b"} only "b" is passed.
        if (fArgument == null || fArgument.length == 0) {
            return;
        }
        MatlabMCR mcr = MatlabRefStore.getMatlabRef();
        mcr.fevalNoOutput("distcomp.clearFunction",
             new Object[] { fArgument[fArgument.length - 1] });
    }
}
