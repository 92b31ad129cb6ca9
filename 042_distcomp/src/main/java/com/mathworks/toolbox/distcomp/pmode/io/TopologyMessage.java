/*
 * Describes a change in connectivity between instances: either communication established from a
 * source to a set of targets, or communication lost to a set of targets with no source. The only
 * way to build one is through the two static factories. Targets are copied into an unmodifiable
 * list on construction, and callers always get a fresh copy back.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

class TopologyMessage extends MCommand {

    private final TopologyChangeType fType;
    private final Collection<Instance> fTargets;
    private final Instance fSource;
    
    /**
     * Copying the targets means later changes to the caller's collection do not alter this
     * message.
     */
    private TopologyMessage(Collection<Instance> targets, Instance source, TopologyChangeType type) {
        fType = type;
        fTargets = 
            Collections.unmodifiableList(new ArrayList<Instance>(targets));
        fSource = source;
    }
    
    static TopologyMessage buildConnectionEstablished(Collection<Instance> targets, Instance source) {
        
        return new TopologyMessage(targets, source, TopologyChangeType.ESTABLISHED_COMMUNICATION);
    }
    
    static TopologyMessage buildConnectionLost(Collection<Instance> targets) {
        
        // Lost-communication messages carry a null source, which getSource guards against by
        // assertion.
        return new TopologyMessage(targets, null, TopologyChangeType.LOST_COMMUNICATION);
    }
    
    TopologyChangeType getType() {
        
        return fType;
    }
    
    @Override
    public String toString() {
        
        return "[TopologyMessage: " + 
               fSource +
               " " + 
               fType +
               " " +
               fTargets + 
               "]";
    }

    Instance getSource() {
        
        // This is checked only when assertions are enabled; otherwise a lost-communication message
        // simply returns null.
        assert fType == TopologyChangeType.ESTABLISHED_COMMUNICATION;
        
        return fSource;
    }
    
    Collection<Instance> getTargets() {
        
        // Each call returns a new mutable ArrayList, so callers may change it without touching the
        // stored list.
        return new ArrayList<Instance>(fTargets);
    }
}
