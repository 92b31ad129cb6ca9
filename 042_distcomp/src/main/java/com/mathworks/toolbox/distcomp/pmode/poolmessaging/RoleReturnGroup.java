package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;

import java.util.List;

/**
 * Returns the answers to observable messages to the processes that sent them, addressed by
 * their ProcessInstance.
 *
 * @see RoleCommunicationGroup
 */
public interface RoleReturnGroup {

    void returnTo(List<ProcessInstance> targets, ReturnMessage returnMessage) throws NoSuchDestinationException;

    void returnTo(ProcessInstance target, ReturnMessage returnMessage) throws NoSuchDestinationException;
}
