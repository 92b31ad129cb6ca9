/*
 * Lets callers address messages, return messages and observers by ProcessInstance while the actual
 * traffic runs on a CommunicationGroup keyed by Instance. Each send or return first translates its
 * targets through the SessionRoleMapping and then hands them to the group. Callbacks from the
 * group arrive keyed by Instance, and WrappingObserver maps them back before passing them on.
 * Every lookup reads the mapping at call time, so processes registered after construction are
 * reachable.
 */
package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.AbstractMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;

import java.util.List;

/**
 * This communication group sends messages on the CommunicationGroup it
 * was created with, using a SessionRoleMapping to translate from
 * ProcessInstances to Instances.
 */
public class RoleCommunicationGroup implements RoleReturnGroup, RoleOutputGroup {

    /**
     * The CommunicationGroup which we use for our actual work.
     */
    private final CommunicationGroup fCommGroup;

    /**
     * The mapping we use to go between ProcessInstances and Instances.
     */
    private final SessionRoleMapping fMapping;

    /**
     * Both references are kept as given, so later registrations in the shared mapping take effect
     * here without rebuilding the group.
     */
    public RoleCommunicationGroup(CommunicationGroup group, SessionRoleMapping mapping) {
        fCommGroup = group;
        fMapping = mapping;
    }

    public void sendTo(List<ProcessInstance> targets, Message message)
        throws NoSuchDestinationException {

        // The whole target list is translated before the group is called, so one unmapped target
        // throws NoSuchDestinationException and nothing is sent to the others.
        fCommGroup.sendTo(fMapping.roleToInstance(targets), message);
    }

    public void sendTo(List<ProcessInstance> targets,
                       ObservableMessage message,
                       RoleMessageObserver observer) throws NoSuchDestinationException {

        List<Instance> workerInstances = fMapping.roleToInstance(targets);
        // A fresh WrappingObserver per send means each send's callbacks reach only the observer
        // passed with it.
        fCommGroup.sendTo(workerInstances, message, new WrappingObserver(observer));
    }

    public void sendTo(ProcessInstance target,
                       ObservableMessage message,
                       RoleMessageObserver observer) throws NoSuchDestinationException {
        fCommGroup.sendTo(fMapping.roleToInstance(target), message, new WrappingObserver(observer));
    }

    public void sendTo(ProcessInstance destination, Message message)
        throws NoSuchDestinationException {
        fCommGroup.sendTo(fMapping.roleToInstance(destination), message);
    }

    public List<ProcessInstance> getConnectedProcessInstances() {
        // Each connected Instance goes through the reverse lookup, so one connected Instance with
        // no registered role throws instead of being left out of the list.
        return fMapping.instanceToRole(fCommGroup.getConnectedInstances());
    }

    /**
     * This observer wraps a {@link RoleMessageObserver} in
     * a normal {@link MessageObserver}. This way the callbacks from the former
     * method are delivered in terms of ProcessInstances.
     *
     * @see RoleMessageObserver
     */
    private class WrappingObserver extends AbstractMessageObserver {
        private final RoleMessageObserver fUnderlyingObserver;

        private WrappingObserver(RoleMessageObserver underlyingObserver) {
            fUnderlyingObserver = underlyingObserver;
        }

        public void completed(ReturnMessage returnMessage, Instance instance) {
            // The reverse lookup runs inside the callback, so the origin must have been registered
            // in the mapping before its reply arrives.
            fUnderlyingObserver.completed(returnMessage, fMapping.instanceToRole(instance));
        }

        public void aborted(long sequenceNumber, Instance instance) {
            fUnderlyingObserver.aborted(sequenceNumber, fMapping.instanceToRole(instance));
        }

        public void expectReturnsFrom(long sequenceNumber, List<Instance> instances) {
            // The translated list keeps the order of the group's Instance list, one entry per
            // Instance.
            fUnderlyingObserver.expectReturnsFrom(sequenceNumber, fMapping.instanceToRole(instances));
        }
    }

    public void returnTo(List<ProcessInstance> targets, ReturnMessage returnMessage)
        throws NoSuchDestinationException {
        // As with sending, all targets are mapped first, so an unknown target stops the return
        // before the group is called.
        List<Instance> instances = fMapping.roleToInstance(targets);
        fCommGroup.returnTo(instances, returnMessage);
    }

    public void returnTo(ProcessInstance target, ReturnMessage returnMessage)
        throws NoSuchDestinationException {
        fCommGroup.returnTo(fMapping.roleToInstance(target), returnMessage);
    }
}
