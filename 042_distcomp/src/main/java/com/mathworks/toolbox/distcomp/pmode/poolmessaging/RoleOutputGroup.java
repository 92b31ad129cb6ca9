package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;

import java.util.List;

/**
 * Sends messages to the processes of a session, addressed by their ProcessInstance rather than
 * by the Instance of a connection.
 *
 * @see RoleCommunicationGroup
 */
public interface RoleOutputGroup {

    void sendTo(List<ProcessInstance> targets, Message message) throws NoSuchDestinationException;

    void sendTo(List<ProcessInstance> targets, ObservableMessage message, RoleMessageObserver observer)
        throws NoSuchDestinationException;

    void sendTo(ProcessInstance target, ObservableMessage message, RoleMessageObserver observer)
        throws NoSuchDestinationException;

    void sendTo(ProcessInstance destination, Message message) throws NoSuchDestinationException;

    /**
     * @return the ProcessInstances of every process that is connected now.
     */
    List<ProcessInstance> getConnectedProcessInstances();
}
