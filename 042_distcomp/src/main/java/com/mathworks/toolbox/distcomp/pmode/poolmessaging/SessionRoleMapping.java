package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides a mapping of the various connections we know about, which we use
 * to communicate with our peers.
 */
public final class SessionRoleMapping {

    /**
     * Current map of known ProcessInstances onto Instances which we can use to
     * contact them.
     */
    private final Map<ProcessInstance, Instance> fRoleMapping =
        new HashMap<ProcessInstance, Instance>();

    /**
     * Contains the reverse mapping of fRoleMapping.
     */
    private final Map<Instance, ProcessInstance> fReverseMapping =
        new HashMap<Instance, ProcessInstance>();

    /**
     * Registers a ProcessInstance together with the Instance used to contact it,
     * in both directions.
     */
    public synchronized void registerProcess(ProcessInstance processInstance, Instance instance) {
        // Without assertions, a repeated registration replaces the forward entry while the old
        // Instance keeps its reverse entry.
        assert !fRoleMapping.containsKey(processInstance);

        // Both maps are updated under one lock, so lookups see both entries or neither.
        fRoleMapping.put(processInstance, instance);
        fReverseMapping.put(instance, processInstance);
    }

    public synchronized ProcessInstance instanceToRole(Instance instance) throws NoSuchDestinationException {
        // Unknown instances throw rather than return null.
        if (fReverseMapping.containsKey(instance)) {
            return fReverseMapping.get(instance);
        } else {
            throw new NoRoleMappingException("No entry for: " + instance);
        }
    }

    /**
     * Map a list of instances onto a list of the corresponding ProcessInstances.
     *
     * @param instanceList List of instances to map.
     * @return List of corresponding ProcessInstances.
     * @throws NoSuchDestinationException if any of the instances in instanceList
     * cannot be mapped onto a ProcessInstance we are aware of.
     */
    public synchronized List<ProcessInstance> instanceToRole(List<Instance> instanceList) throws NoSuchDestinationException {
        // Order is preserved and an empty list gives an empty list. The first unknown instance
        // throws and no partial list is returned.
        List<ProcessInstance> roles = new ArrayList<ProcessInstance>();
        for (Instance instance : instanceList) {
            roles.add(instanceToRole(instance));
        }
        return roles;
    }

    /**
     * Map a list of ProcessInstances onto a list of the corresponding Instances.
     *
     * @param processInstanceList List of ProcessInstances to map.
     * @return List of corresponding Instances.
     * @throws NoSuchDestinationException if any of the ProcessInstances in processInstanceList
     * cannot be mapped onto an Instance we are aware of.
     */
    public synchronized List<Instance> roleToInstance(List<ProcessInstance> processInstanceList) throws NoSuchDestinationException {
        // Order is preserved and an empty list gives an empty list. The first unknown process
        // throws and no partial list is returned.
        List<Instance> instances = new ArrayList<Instance>();
        for (ProcessInstance role : processInstanceList) {
            instances.add(roleToInstance(role));
        }
        return instances;
    }

    public synchronized Instance roleToInstance(ProcessInstance destination) throws NoSuchDestinationException {
        if (fRoleMapping.containsKey(destination)) {
            return fRoleMapping.get(destination);
        } else {
            throw new NoRoleMappingException("No way to contact: " + destination);
        }
    }

    /** No mapping is known for an instance or a process; the catalogue message names which. */
    private static final class NoRoleMappingException extends NoSuchDestinationException {
        private final BaseMsgID fMessageID;

        NoRoleMappingException(String detail) {
            fMessageID = new peermessaging.InternalRuntimeErrorOccurred(detail);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessageID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessageID;
        }
    }
}
