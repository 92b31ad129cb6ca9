package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;

public class ClientImpl implements Client {

    private RoleOutputGroup fOutGroup;

    private final ProcessInstance fThisProcess;

    public static ClientImpl create(ProcessInstance thisProcess, RoleOutputGroup outGroup)
    {
            return new ClientImpl(thisProcess, outGroup);
    }

    protected ClientImpl(ProcessInstance thisProcess, RoleOutputGroup outGroup)
    {
        fThisProcess = thisProcess;
        fOutGroup = outGroup;
    }

    /**
     * Executes a command in the Client process 
     */
    public void evalConsoleOutput(String command) {
        assert command != null : "M command string must not be null.";

        // A single command instance is built and sent to every destination.
        MInteractiveEvalCommand cmd = new MInteractiveEvalCommand(command);
        ProcessInstance thisProcess = fThisProcess;
        // Routing is decided at call time: the client sends to all labs, and any other process
        // type sends only to the client.
        if (thisProcess.getProcessType() == ProcessInstance.ProcessType.CLIENT) {
            // If I am the client, send the command to all the labs.
            fOutGroup.sendTo(fOutGroup.getConnectedProcessInstances(), cmd);
        } else {
            // If I am a lab, send the command only to the client.
            fOutGroup.sendTo(ProcessInstance.getClientInstance(), cmd);
        }
    }
}
