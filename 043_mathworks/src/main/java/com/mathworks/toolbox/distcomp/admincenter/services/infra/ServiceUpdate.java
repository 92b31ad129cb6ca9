/*
 * Collects the service infos of one update batch into a sorted set and stamps the time the batch
 * was created. Callers add whole collections and then read the set back.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.infra;

import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;

import java.util.Collection;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

/**
 * Wrapper class to represent a high-level batch of service updates (single collection).  
 *
 */
public class ServiceUpdate
{
    private Set<ServiceInfo> fServiceInfoList;
    private Date                   fStartTime;

    
    public ServiceUpdate()
    {
         fServiceInfoList = new TreeSet<ServiceInfo>();
         fStartTime       = new Date(System.currentTimeMillis());
    }
    
    
    public void add(final Collection<ServiceInfo> serviceInfoEntries)
    {
        // With no comparator, the TreeSet needs ServiceInfo entries that compare with each other,
        // and an entry that compares equal to one already held is dropped.
        fServiceInfoList.addAll(serviceInfoEntries);
    }
    
    
    public Date getStartTime()
    {
        // Returns a clone so that callers cannot change the stored start time; the set from
        // getServiceInfoList is returned as it is.
        return (Date) fStartTime.clone();
    }
    
    
    public Collection<ServiceInfo> getServiceInfoList()
    {
        return fServiceInfoList;
    }

    
    @Override
    public String toString()
    {
        StringBuilder output = new StringBuilder("StartTime:  " + fStartTime + "\n");
        
        for (ServiceInfo entry : fServiceInfoList) {
            output.append(entry.toString() + "\n");
        }
        
        return output.toString();
    }
}
