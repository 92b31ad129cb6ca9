package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;

public class ClientImpl implements Client {

    private OutputGroup fOutGroup;

    public static ClientImpl create(SessionService ss, OutputGroup outGroup)
    {
            return new ClientImpl(ss, outGroup);
    }

    /**
     * ss is not stored; only the output group is kept.
     */
    protected ClientImpl(SessionService ss, OutputGroup outGroup)
    {
        fOutGroup = outGroup;
    }

    /**
     * Executes a command in the Client process 
     */
    public void evalConsoleOutput(String command) {
        assert command != null : "M command string must not be null.";

        // A single command instance is built and sent to every destination.
        MInteractiveEvalCommand cmd = new MInteractiveEvalCommand(command);
        ProcessInstance thisProcess = ProcessInstance.getThisProcess();
        // Routing is decided at call time: the client sends to all labs, and any other process
        // type sends only to the client.
        if (thisProcess.getProcessType() == ProcessInstance.ProcessType.CLIENT) {
            // If I am the client, send the command to all the labs.
            fOutGroup.sendToAll(cmd);
        } else {
            // If I am a lab, send the command only to the client.
            fOutGroup.sendTo(ProcessInstance.getClientInstance(), cmd);
        }
    }
}
