package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.ParameterMap;

/**
 * A host and the connection parameters used for it: the key under which {@link ClusterAccess} keeps
 * one file mirror control per connection. Equal host names and parameters are the same key.
 */
final class HostInfo {

    private final String fHostname;
    private final ParameterMap fParameterMap;

    HostInfo(final String hostname, final ParameterMap parameterMap) {
        fHostname = hostname;
        fParameterMap = parameterMap;
    }

    String getHostname() {
        return fHostname;
    }

    ParameterMap getParameterMap() {
        return fParameterMap;
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof HostInfo)) {
            return false;
        }
        final HostInfo otherInfo = (HostInfo) other;
        return fHostname.equals(otherInfo.fHostname) && fParameterMap.equals(otherInfo.fParameterMap);
    }

    @Override
    public int hashCode() {
        return fHostname.hashCode() ^ fParameterMap.hashCode();
    }
}
