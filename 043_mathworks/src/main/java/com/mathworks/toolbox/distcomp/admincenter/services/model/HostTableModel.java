/*
 * Table model for hosts. It maps each HostColumn to a value from an MDCSServiceInfo and reports
 * the set of hosts currently listed. Each value has the class that HostColumn declares; for
 * example, HOSTNAME gives a Hostname wrapper and WORKERS gives the count of worker names.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.model;

import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;

import java.util.HashSet;
import java.util.Set;

public class HostTableModel extends ServiceTableModel<MDCSServiceInfo, HostColumn> {
    @Override
    protected Class<HostColumn> initColumnEnum() {
        return HostColumn.class;
    }

    @Override
    protected Object getValue(final MDCSServiceInfo serviceInfo, final HostColumn column) {
        assert serviceInfo != null : "info must not be null.";
        assert column != null : "column must not be null.";

        // Values are built anew on each call; HOSTNAME and JOB_MANAGERS are wrapped in Hostname
        // and StringList objects around the info's data.
        switch (column) {
            case HOSTNAME:
                return new Hostname(serviceInfo);
            case HOST_REACHABLE:
                return StatusModel.getHostReachableStatusModel(serviceInfo);
            case CORES:
                return serviceInfo.getNumCores();
            case MDCE_STATUS:
                return StatusModel.getMDCSServiceStatusModel(serviceInfo);
            case START_TIME:
                return serviceInfo.getStartTime();
            case JOB_MANAGERS:
                return new StringList(serviceInfo.getJobManagerNames());                                
            case WORKERS:
                return serviceInfo.getWorkerNames().size();
        }
        
        return null;
    }
    
    /**
     * Collects the Host of each listed info into a HashSet, so equal hosts appear once;
     * ClientMonitor uses this set as the base of its update requests.
     */
    public Set<Host> getHosts() {
        final Set<Host> result = new HashSet<Host>();
        for (final MDCSServiceInfo info : getInfoList()) {
            result.add(info.getHost());
        }
        return result;
    }
}
