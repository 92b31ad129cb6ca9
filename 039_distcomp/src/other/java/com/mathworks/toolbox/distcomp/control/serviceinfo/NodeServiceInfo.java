/*
 * Holds a node service's ports and two lists of lookup URLs on top of the common ServiceInfo
 * fields: the URLs the node reports and the URLs in its configuration. The constructor taking a
 * NodeInfo fills all three from the node and marks the service RUNNING. The name-based constructor
 * leaves them null, so every getter here can return null.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.mjs.service.NodeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public abstract class NodeServiceInfo<N extends NodeInfo> extends ServiceInfo {

    private static final long serialVersionUID = 1L;

    private List<Integer> fPorts = null;
    private List<String> fLookupURLs;
    private List<String> fLookupURLsInConfig;

    protected NodeServiceInfo( N nodeInfo, Host host ) {
        this( nodeInfo.getName(),
              host,
              nodeInfo.getStartTime(),
              ServiceStatus.RUNNING );
        assert( nodeInfo.getStartTime() != null ) : "startTime from nodeInfo was null";
        // The ports list is stored as the node info returns it; getPort wraps it in a read-only
        // view on each call.
        fPorts = nodeInfo.getPorts();

        fLookupURLsInConfig = new ArrayList<String>();
        String[] lookupURLsInConfig = nodeInfo.getLookupURLsInConfiguration();
        // A missing configured list becomes an empty list rather than null.
        if( lookupURLsInConfig != null ) {
            fLookupURLsInConfig.addAll( Arrays.asList( lookupURLsInConfig ) );
        }

        fLookupURLs = new ArrayList<String>();
        String[] lookupURLs = nodeInfo.getLookupURLs();
        fLookupURLs.addAll( Arrays.asList( lookupURLs ));
    }


    protected NodeServiceInfo( String serviceName, Host host, Date startTime, ServiceStatus status ) {
        super( serviceName, host, startTime, status );
        fLookupURLs = null;
        fLookupURLsInConfig = null;
    }

    public List<Integer> getPort() {
        return fPorts == null ? null : Collections.unmodifiableList( fPorts );
    }

    /**
     * Returns the stored list itself, so a caller's changes reach this object.
     */
    public List<String> getLookupURLs() {
        return fLookupURLs;
    }

    public List<String> getLookupURLsInConfiguration() {
        return fLookupURLsInConfig;
    }

}
