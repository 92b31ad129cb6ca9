package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.service.NodeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Consolidate information common to JobManager and Worker services
 */
public abstract class NodeServiceInfo<N extends NodeInfo> extends ServiceInfo
{

    private static final long serialVersionUID = 1L;
    private List<String> fLookupURLs;
    private List<String> fLookupURLsInConfig;
    private Integer fPort = null;

    /**
     * Create an instance of NodeServiceInfo
     *
     * @param nodeInfo The service information for the node that was reported
     * @param userSpecifiedHostName The host name that the user specified
     */
    protected NodeServiceInfo(final N nodeInfo, final String userSpecifiedHostName)
    {
        // This is an active service, so the hostname should be the hostname of where the service actually is
        this(nodeInfo.getName(), nodeInfo.getHostName(), userSpecifiedHostName, nodeInfo.getStartTime(),
             ServiceStatus.RUNNING);
        // The start time can only be asserted after the delegating call, because this() must come
        // first. A running node must report one.
        assert(nodeInfo.getStartTime() != null): "startTime from nodeInfo was null";
        
        // The port is set only here; the stopped constructor leaves it null.
        fPort = nodeInfo.getPort();

        fLookupURLsInConfig = new ArrayList<String>();
        String[] lookupUrlsInConfiguration = nodeInfo.getLookupURLsInConfiguration();
        // The configured URLs may be absent, which gives an empty list. The current lookup URLs
        // below must be non-null, or Arrays.asList throws.
        if(lookupUrlsInConfiguration != null) {
            fLookupURLsInConfig.addAll(Arrays.asList(lookupUrlsInConfiguration));
        }
        fLookupURLs = new ArrayList<String>();
        String[] lookupURLs = nodeInfo.getLookupURLs();
        fLookupURLs.addAll(Arrays.asList(lookupURLs));
    }

    /**
     * Create an instance of NodeServiceInfo
     *
     * @param serviceName The service name
     * @param mdcsHostname The name of the host that the MDCS process is running on
     * @param userSpecifiedHostName The host name that the user specified for which to return service
     * information.
     * @param startTime The time that the service started
     * @param status The status of this service
     */
    protected NodeServiceInfo(final String serviceName, final String mdcsHostname, final String userSpecifiedHostName,
                              final Date startTime, ServiceStatus status)
    {
        super(serviceName, mdcsHostname, userSpecifiedHostName, startTime, status);
        // Without node info both URL lists are null, not empty, so callers must check for null.
        fLookupURLs = null;
        fLookupURLsInConfig = null;
    }

    /**
     * Get the port of the node
     *
     * @return the port the node is running on
     */
    public Integer getPort()
    {
        return fPort;
    }

    /**
     * @return lookupURLs the lookup URLs currently reported by the node
     */
    public List<String> getLookupURLs() {
    	return fLookupURLs;
    }
    
    /**
     * @return lookupURLs the lookup URLs in the node's configuration
     */
    public List<String> getLookupURLsInConfiguration() {
    	return fLookupURLsInConfig;
    }

}
