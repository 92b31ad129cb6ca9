/*
 * Wraps a ServiceInfo so host cells sort by name. The sort key is the MDCS host name when a valid
 * one exists, otherwise the plain host name, and the plain name breaks ties.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.model;

import com.mathworks.toolbox.distcomp.control.serviceinfo.NoValidMDCSHostnameException;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;

public class Hostname implements Comparable<Hostname> {
    private final ServiceInfo fServiceInfo;
    
    public Hostname(final ServiceInfo serviceInfo) {
        fServiceInfo = serviceInfo;
    }
    
    /**
     * Both getters return null for a null ServiceInfo; getMDCSHostname also returns null when the
     * info has no valid name of that kind.
     */
    public String getUserHostname() {
        return (fServiceInfo != null) ?
            fServiceInfo.getHostName() : null;
    }
    
    public String getMDCSHostname() {
        try {
            return (fServiceInfo != null) ?
                fServiceInfo.getMDCSHostName() : null;
        } catch (NoValidMDCSHostnameException e) {
            return null;
        }
    }

    @Override
    public int compareTo(final Hostname other) {
        // Example: two entries that both resolve to node1, with plain names a and b, compare a
        // against b and give a negative result. A null other returns -1, so it sorts after this
        // one.
        if (other == this) {
            return 0;
        } else if (other == null) {
            return -1;
        }

        String thisName = getMDCSHostname() != null ?
            getMDCSHostname() : getUserHostname();
        String otherName = other.getMDCSHostname() != null ?
            other.getMDCSHostname() : other.getUserHostname();
        int result = thisName.compareTo(otherName);
        if (result == 0) {
            thisName = getUserHostname();
            otherName = other.getUserHostname();
            result = thisName.compareTo(otherName);
        }
        return result;
    }
}
