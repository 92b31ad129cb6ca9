/*
 * Holds the hosts, the optional observer and the creation time of one closure request, so that
 * pending requests can be compared and answered together. One request is covered by another when
 * it asks for no hosts beyond the other's and was made no later.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.infra;

import com.mathworks.toolbox.distcomp.control.servicerequest.Host;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Convenience structure for representing a batch closure request (dates and set of nodes).
 */
class ClosureUpdateRequest
{       
    private Set<Host> fHosts = new HashSet<Host>();
    private Date fStartTime;
    private ServiceUpdateObserver fObserver;
    
    
    ClosureUpdateRequest(final Collection<Host> nodes, final ServiceUpdateObserver observer)
    {
        // Just need a collection to start, but then we need the Set methods so need
        // a local copy. 
        if (nodes != null) {
            fHosts.addAll(nodes);
        }
        fObserver = observer;
        fStartTime = new Date(System.currentTimeMillis());
    }
    
    
    public Date getStartTime()
    {
        return fStartTime;
    }

    
    public Set<Host> getHosts()
    {
        return fHosts;        
    }
    
    
    public void addNode(final Host node)
    {
        fHosts.add(node);
    }
    
    
    /**
     * A null observer, which the constructor accepts, makes this call do nothing.
     */
    public void notifyObserver(final ServiceUpdate serviceUpdate)
    {
        if (fObserver != null) {
            fObserver.updateCompleted(serviceUpdate);
        }
    }
    
    public boolean isSameOrOlderThan(ClosureUpdateRequest other)
    {
        assert other != null;
        
        // The check needs both host containment and a start time not after the other's. For
        // example, A with {h1} at t=10 and B with {h1,h2} at t=12 gives true for A against B, but
        // false for B against A because B has h2.
        return
            other.getHosts().containsAll(getHosts()) &&
            (getStartTime().before(other.getStartTime()) || getStartTime().equals(other.getStartTime()));
    }
    
    
    @Override
    public String toString()
    {
        return fStartTime + " | " + fHosts;
    }
}
