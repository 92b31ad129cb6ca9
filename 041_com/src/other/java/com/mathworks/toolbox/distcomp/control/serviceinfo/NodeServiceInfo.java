/*
 * Adds ports and lookup URLs to the common service data. The node-info constructor builds a
 * running service from a live query, and the name-only constructor leaves all three lists null.
 * Subclasses pick the constructor that matches the state they describe.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.mjs.service.NodeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

abstract class NodeServiceInfo extends ServiceInfo {

    private static final long serialVersionUID = 1L;
    private final List<Integer> fPorts;
    private final List<String> fLookupURLs;
    private final List<String> fLookupURLsInConfig;

    NodeServiceInfo(NodeInfo nodeInfo, Host host) {
        super(nodeInfo.getName(), host, nodeInfo.getStartTime(), ServiceStatus.RUNNING);
        // The assert runs after super, so the start time has already been stored when it fails.
        assert nodeInfo.getStartTime() != null : "startTime from nodeInfo was null";
        this.fPorts = nodeInfo.getPorts();

        this.fLookupURLsInConfig = new ArrayList<String>();
        final String[] lookupURLsInConfig = nodeInfo.getLookupURLsInConfiguration();
        // A null array of configured lookup URLs gives an empty list.
        if (lookupURLsInConfig != null) {
            this.fLookupURLsInConfig.addAll(Arrays.asList(lookupURLsInConfig));
        }

        this.fLookupURLs = new ArrayList<String>();
        final String[] lookupURLs = nodeInfo.getLookupURLs();
        // Arrays.asList throws NullPointerException if getLookupURLs returns null, so that array
        // must be present.
        this.fLookupURLs.addAll(Arrays.asList(lookupURLs));
    }

    NodeServiceInfo(String serviceName, Host host, Date startTime, ServiceStatus status) {
        super(serviceName, host, startTime, status);
        this.fPorts = null;
        this.fLookupURLs = null;
        this.fLookupURLsInConfig = null;
    }

    public List<Integer> getPort() {
        // Returns null for services built from a name; otherwise a read-only view.
        return this.fPorts == null ? null : Collections.unmodifiableList(this.fPorts);
    }

    public List<String> getLookupURLs() {
        // Unlike getPort, this returns the list itself rather than a read-only view, and it is
        // null for services built from a name.
        return this.fLookupURLs;
    }

    public List<String> getLookupURLsInConfiguration() {
        return this.fLookupURLsInConfig;
    }
}
